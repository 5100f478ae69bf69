package com.welvemex.data;

import com.welvemex.util.LocationUtils;
import com.welvemex.view.SideBar;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.Serializable;
import java.util.List;

/**
 * A contact of the platform's address book: its numbers and their locations are parallel lists.
 * The pinyin of the name (upper case) drives search and the letter it is sorted under.
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String name;
	private final List<String> phones;
	private final List<String> locations;
	private final String pinyin;
	private boolean collection;
	private char sort;

	public Contact(String id, String name, List<String> phones, List<String> locations, boolean collection) {
		this.id = id;
		this.name = name;
		// The lists are held, not copied. Phones and locations must stay the same length, index
		// for index.
		this.phones = phones;
		this.locations = locations;
		// The pinyin is computed once, here, from the name; a null name gives "".
		this.pinyin = toPinyin(name);
		initSort(collection);
	}

	private static String toPinyin(String name) {
		StringBuilder sb = new StringBuilder();
		if (name != null) {
			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
			format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
			format.setVCharType(HanyuPinyinVCharType.WITH_V);
			for (char c : name.toCharArray()) {
				String[] py = null;
				try {
					// Takes the first reading of a character. A character with no reading, or one
					// that throws, is kept upper-cased, so "Tom" gives "TOM".
					py = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (Exception e) {
				}
				sb.append(py != null && py.length > 0 ? py[0] : String.valueOf(Character.toUpperCase(c)));
			}
		}
		return sb.toString();
	}

	/**
	 * Favourites sort under the side bar's first key, names starting with a letter under it, the rest under the
	 * last key.
	 */
	public void initSort(boolean collection) {
		this.collection = collection;
		// An empty pinyin gives char 0, which falls through to the last key.
		char first = pinyin.length() > 0 ? pinyin.charAt(0) : 0;
		if (collection) {
			sort = SideBar.KEYS[0];
		} else if (first >= 'A' && first <= 'Z') {
			sort = first;
		} else {
			sort = SideBar.KEYS[SideBar.KEYS.length - 1];
		}
	}

	public void initLocation() {
		// set only replaces entries, so locations must already have one entry for each phone.
		for (int i = 0; i < phones.size(); i++) {
			locations.set(i, LocationUtils.query(phones.get(i)));
		}
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public List<String> getPhones() {
		return phones;
	}

	public List<String> getLocations() {
		return locations;
	}

	public boolean isCollection() {
		return collection;
	}

	public char getSort() {
		return sort;
	}
}
