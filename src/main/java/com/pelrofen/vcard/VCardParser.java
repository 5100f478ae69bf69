package com.pelrofen.vcard;

import com.pelrofen.sdk.BaseHttpClient;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Reads vCard text (2.1, 3.0 and 4.0) into VCardEntry objects, and the value rules that
 * VCardEntry shares: splitting, phone and IM types, name order.
 */
public final class VCardParser {

	private static final String TAG = "VCardParser";

	private VCardParser() {
	}

	/**
	 * One entry for each BEGIN:VCARD, ended by END:VCARD or by the end of the text. Lines outside
	 * a card are skipped, and so are lines without a ':' and values that can't be decoded.
	 */
	public static List<VCardEntry> parse(String text, int type) {
		List<VCardEntry> entries = new ArrayList<VCardEntry>();
		List<VCardProperty> card = null;
		for (String line : unfold(text)) {
			VCardProperty property = readLine(line);
			if (property == null) {
				VCardLogger.warn(TAG, "no property in line: " + line);
			} else if (property.name.equals("BEGIN")) {
				// A BEGIN starts a fresh card and drops the properties of any card still open.
				card = new ArrayList<VCardProperty>();
			} else if (card != null && property.name.equals("END")) {
				// An END outside a card falls through and is ignored.
				entries.add(build(card, type));
				card = null;
			} else if (card != null) {
				card.add(property);
			}
		}
		// A card cut off without END is still built.
		if (card != null) {
			entries.add(build(card, type));
		}
		return entries;
	}

	/** Joins folded lines (a CRLF and one space or tab) and quoted-printable soft breaks. */
	private static List<String> unfold(String text) {
		List<String> lines = new ArrayList<String>();
		// CRLF, CR and LF all end a line.
		for (String line : text.split("\r\n|\r|\n")) {
			int last = lines.size() - 1;
			// A leading space or tab continues the line before, minus that one character.
			if (last >= 0 && (line.startsWith(" ") || line.startsWith("\t"))) {
				lines.set(last, lines.get(last) + line.substring(1));
			} else if (last >= 0 && lines.get(last).endsWith("=")
					&& lines.get(last).toUpperCase(Locale.ROOT).contains("QUOTED-PRINTABLE")) {
				// Quoted-printable soft break: the trailing '=' is dropped and the next line joins
				// with no gap, but only when the line names QUOTED-PRINTABLE.
				String previous = lines.get(last);
				lines.set(last, previous.substring(0, previous.length() - 1) + line);
			} else if (line.trim().length() > 0) {
				// Blank lines are dropped, so they never interrupt a fold.
				lines.add(line);
			}
		}
		return lines;
	}

	/** name[;param...]:value, the name without its group; the raw value is the one value. */
	private static VCardProperty readLine(String line) {
		List<String> head = new ArrayList<String>();
		int start = 0;
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '"') {
				// Inside quotes, ';' and ':' belong to a parameter value.
				quoted = !quoted;
			} else if (!quoted && (c == ';' || c == ':')) {
				head.add(line.substring(start, i));
				start = i + 1;
				if (c == ':') {
					break;
				}
			}
		}
		// A non-empty head means start is at least 1 for charAt(start - 1). A head ending at ';'
		// with no ':' gives null.
		if (head.isEmpty() || head.get(0).trim().isEmpty() || line.charAt(start - 1) != ':') {
			return null;
		}
		VCardProperty property = new VCardProperty();
		String name = head.get(0).trim();
		// The group prefix goes: "item1.TEL" becomes "TEL".
		property.name = name.substring(name.lastIndexOf('.') + 1).toUpperCase(Locale.ROOT);
		property.parameters = new LinkedHashMap<String, Collection<String>>();
		for (String param : head.subList(1, head.size())) {
			int eq = param.indexOf('=');
			// A bare parameter, as 2.1 writes "TEL;WORK;VOICE:", is filed under TYPE or ENCODING.
			String key = eq < 0 ? bareParameter(param) : param.substring(0, eq).trim().toUpperCase(Locale.ROOT);
			Collection<String> values = property.parameters.get(key);
			if (values == null) {
				values = new ArrayList<String>();
				property.parameters.put(key, values);
			}
			String value = (eq < 0 ? param : param.substring(eq + 1)).replace("\"", "").trim();
			// TYPE=work,voice gives two values; other parameters keep their value whole, with
			// quotes removed.
			values.addAll(key.equals("TYPE") ? Arrays.asList(value.split(" *, *")) : Arrays.asList(value));
		}
		// The value keeps any further ':', such as a URL's.
		property.values = Collections.singletonList(line.substring(start));
		return property;
	}

	/** A 2.1 parameter given by its value alone: an encoding, else a type. */
	private static String bareParameter(String value) {
		String upper = value.trim().toUpperCase(Locale.ROOT);
		return upper.equals("QUOTED-PRINTABLE") || upper.equals("BASE64") || upper.equals("8BIT")
				? "ENCODING" : "TYPE";
	}

	/** The entry of one card: its VERSION sets the version bits of the type. */
	private static VCardEntry build(List<VCardProperty> card, int type) {
		int version = VCardConfig.VERSION_21;
		for (VCardProperty property : card) {
			if (property.name.equals("VERSION")) {
				// The last VERSION wins: "4.0" gives 4.0, "3.0" gives 3.0, anything else gives
				// 2.1.
				String value = property.values.get(0).trim();
				version = value.startsWith("4") ? VCardConfig.VERSION_40
						: value.startsWith("3") ? VCardConfig.VERSION_30 : VCardConfig.VERSION_21;
			}
		}
		// Static, so it holds the version of the last card built, across all parses.
		VCardConfig.vcardVersion = version;
		// Only the version bits change: 0xC0000000 read as 3.0 becomes 0xC0000001.
		type = (type & ~VCardConfig.VERSION_MASK) | version;
		VCardEntry entry = new VCardEntry(type);
		for (VCardProperty property : card) {
			// Properties with a broken encoding are left out of the entry.
			if (decode(property, type)) {
				entry.addProperty(property);
			}
		}
		return entry;
	}

	/** Splits and decodes the raw value; false when its encoding is broken. */
	private static boolean decode(VCardProperty property, int type) {
		String raw = property.values.get(0);
		String encoding = first(property.parameters.get("ENCODING"));
		try {
			// Base64 fills data and leaves values as the one raw string, unsplit.
			if ("BASE64".equalsIgnoreCase(encoding) || "B".equalsIgnoreCase(encoding)) {
				property.data = Base64.getMimeDecoder().decode(raw);
				return true;
			}
			// The value is split before quoted-printable decoding, so a ';' decoded from =3B stays
			// inside its component.
			property.values = splitValues(raw, type);
			if ("QUOTED-PRINTABLE".equalsIgnoreCase(encoding)) {
				String charset = first(property.parameters.get("CHARSET"));
				// A missing or unsupported CHARSET falls back to UTF-8. An illegal name throws
				// IllegalCharsetNameException, an IllegalArgumentException, so the property is
				// dropped.
				Charset cs = charset != null && Charset.isSupported(charset) ? Charset.forName(charset)
						: StandardCharsets.UTF_8;
				List<String> decoded = new ArrayList<String>();
				for (String value : property.values) {
					decoded.add(decodeQuotedPrintable(value, cs));
				}
				property.values = decoded;
			}
			return true;
		} catch (IllegalArgumentException e) {
			VCardLogger.warn(TAG, "bad " + encoding + " value of " + property.name);
			return false;
		}
	}

	private static String first(Collection<String> values) {
		return values == null || values.isEmpty() ? null : values.iterator().next();
	}

	private static String decodeQuotedPrintable(String value, Charset charset) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '=' && i + 2 < value.length()) {
				// The two hex digits after '=' give one byte. A non-hex pair throws
				// NumberFormatException, which decode catches and then drops the property.
				bytes.write(Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c != '=') {
				// Other characters are written as their low 8 bits.
				bytes.write(c);
			}
		}
		return new String(bytes.toByteArray(), charset);
	}

	/**
	 * The components of a value, split at each ';' that no backslash escapes; "" has none. From
	 * 3.0 on, "\\", "\," and "\n" are unescaped too; 2.1 keeps other backslashes.
	 */
	static List<String> splitValues(String value, int type) {
		List<String> parts = new ArrayList<String>();
		// null or "" gives an empty list, not one empty component.
		if (BaseHttpClient.isEmpty(value)) {
			return parts;
		}
		boolean escaped = VCardConfig.isBackslashEscaped(type & VCardConfig.VERSION_MASK);
		StringBuilder part = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			char next = i + 1 < value.length() ? value.charAt(i + 1) : 0;
			// '\;' is unescaped in every version; other escapes only from 3.0 on. There "\n" or
			// "\N" is a line break and any other escaped character stands for itself. A trailing
			// backslash is kept.
			if (c == '\\' && (next == ';' || (escaped && next != 0))) {
				part.append(next == 'n' || next == 'N' ? '\n' : next);
				i++;
			} else if (c == ';') {
				parts.add(part.toString());
				part.setLength(0);
			} else {
				part.append(c);
			}
		}
		// The last component is always added: "a;b;" gives ["a", "b", ""].
		parts.add(part.toString());
		return parts;
	}

	/**
	 * The phone type of the TEL types (1 home, 2 mobile, 3 work, 4 work fax, 5 home fax, 6 pager,
	 * 7 other, 9 car, 11 ISDN, 13 other fax, 17 work mobile, 18 work pager), or a label of its
	 * own when none is known (without "X-"); no type at all is other. Never null.
	 */
	static Object resolveTelType(Collection<String> types, String number) {
		boolean home = false;
		boolean work = false;
		boolean fax = false;
		int kind = -1;
		String label = null;
		if (types != null) {
			for (String type : types) {
				String upper = type.toUpperCase(Locale.ROOT);
				if (upper.equals("HOME")) {
					home = true;
				} else if (upper.equals("WORK")) {
					work = true;
				} else if (upper.equals("FAX")) {
					fax = true;
				} else if (upper.equals("CELL")) {
					kind = 2;
				} else if (upper.equals("PAGER")) {
					kind = 6;
				} else if (upper.equals("CAR")) {
					kind = 9;
				} else if (upper.equals("ISDN")) {
					kind = 11;
				} else if (!upper.equals("PREF") && !upper.equals("VOICE") && !upper.equals("MSG")
						&& label == null) {
					// Only the first unknown type becomes the label, its case kept: "X-Assistant"
					// gives "Assistant".
					label = upper.startsWith("X-") ? type.substring(2) : type;
				}
			}
		}
		// Fax wins over every other type: WORK,FAX gives 4, FAX alone gives 13.
		if (fax) {
			return work ? 4 : home ? 5 : 13;
		}
		// WORK,CELL gives 17 and WORK,PAGER gives 18; HOME plays no part here, so HOME,CELL gives
		// 2.
		if (kind > 0) {
			return work && kind == 2 ? 17 : work && kind == 6 ? 18 : kind;
		}
		if (work || home) {
			return work ? 3 : 1;
		}
		// PREF, VOICE or MSG alone, or no types at all, give 7; the Integer and the label share
		// the Object result.
		return label != null ? label : (Object) 7;
	}

	/** The IM protocol named by the types (as VCardEntry's X- names code them), 0 for none. */
	static int getImType(Collection<String> types) {
		if (types != null) {
			for (String type : types) {
				String upper = type.toUpperCase(Locale.ROOT);
				upper = upper.startsWith("X-") ? upper.substring(2) : upper;
				// AIM is 1 and so on up to JABBER, 8; the first known type wins.
				int code = Arrays.asList("AIM", "MSN", "YAHOO", "SKYPE", "QQ", "GOOGLE-TALK", "ICQ",
						"JABBER").indexOf(upper) + 1;
				if (code > 0) {
					return code;
				}
			}
		}
		return 0;
	}

	/**
	 * null values count as ASCII; no values at all give true.
	 */
	static boolean isAllAscii(String... values) {
		for (String value : values) {
			for (int i = 0; value != null && i < value.length(); i++) {
				if (value.charAt(i) >= 0x80) {
					return false;
				}
			}
		}
		return true;
	}

	/** Printable ASCII alone: no line break, no control character. */
	static boolean isPlainText(String value) {
		// Tab (0x09) counts as a control character too.
		for (int i = 0; i < value.length(); i++) {
			if (value.charAt(i) < 0x20 || value.charAt(i) > 0x7e) {
				return false;
			}
		}
		return true;
	}

	static int checkVersion(int type) {
		return type & VCardConfig.VERSION_MASK;
	}

	/** The non-empty parts in the type's order: prefix, given, middle, family, suffix, or family first. */
	public static String formatName(int type, String familyName, String middleName, String givenName,
			String prefix, String suffix) {
		// Eastern order puts the family name first: "Dr. Smith Anna" against "Dr. Anna Smith".
		String[] parts = VCardConfig.isAddressReversed(type)
				? new String[] { prefix, familyName, middleName, givenName, suffix }
				: new String[] { prefix, givenName, middleName, familyName, suffix };
		StringBuilder name = new StringBuilder();
		for (String part : parts) {
			if (!BaseHttpClient.isEmpty(part)) {
				// Parts are trimmed and joined with one space; empty or null parts leave no gap.
				name.append(name.length() > 0 ? " " : "").append(part.trim());
			}
		}
		return name.toString();
	}

	static String formatName(int type, String familyName, String middleName, String givenName) {
		return formatName(type, familyName, middleName, givenName, null, null);
	}
}
