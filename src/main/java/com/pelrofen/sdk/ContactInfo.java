/*
 * Builds a card's items in one of two ways: the engine-result constructor maps each engine
 * attribute to an item, and Builder parses vCard text and has add() turn each parsed entry into
 * items. Both paths append to the public items list in the order they meet the data. Only the
 * engine path sets the feature bytes. Name and company items are subclasses with their own fields,
 * and PhoneItem fixes the type to 3.
 */
package com.pelrofen.sdk;

import com.pelrofen.nativelib.BCREngine;
import com.pelrofen.vcard.VCardEntry;
import com.pelrofen.vcard.VCardParser;

import java.util.ArrayList;
import java.util.List;

/**
 * A recognised card as a list of items, from the engine's result or from the recognition server's
 * vCard. Item types: 1 name, 2 email, 3 phone, 4 company, 5 address, 6 web, 7 IM, 8 event, 9 SNS,
 * 10 note, 11 nickname. subType is the kind within a type, as the vCard codes it (for a phone:
 * 1 home, 2 mobile, 3 work, 4 work fax, 7 other, 0 a label of its own).
 */
public class ContactInfo {

	/** the type VCardEntry() gives an entry: vCard 2.1, western order */
	private static final int VCARD_TYPE = -1073741824;

	public ArrayList<ContactItem> items = new ArrayList<ContactItem>();
	/**
	 * Stays null for an info made by Builder.
	 */
	private byte[] feature;

	ContactInfo() {
	}

	/** The engine's items, in its order; name parts and company fields join their own item. */
	ContactInfo(BCREngine.Result result) {
		feature = result.feature;
		// Without items, the info keeps only the feature and an empty list.
		if (result.items == null) {
			return;
		}
		// At most one name item and one company item are made per result. The first matching
		// attribute creates the item at that point in the list, and later ones only fill its
		// fields, so a repeated attribute overwrites the earlier text.
		NameItem name = null;
		CompanyItem company = null;
		for (BCREngine.ResultItem item : result.items) {
			String text = item.getContent();
			switch (item.getType()) {
			case BCREngine.AttrbStyle_NAME:
			case BCREngine.AttrbStyle_FIRST_NAME:
			case BCREngine.AttrbStyle_LAST_NAME:
				if (name == null) {
					name = new NameItem(null, null, null, null);
					items.add(name);
				}
				if (item.getType() == BCREngine.AttrbStyle_NAME) {
					name.value = text;
				} else if (item.getType() == BCREngine.AttrbStyle_FIRST_NAME) {
					name.firstName = text;
				} else {
					name.lastName = text;
				}
				break;
			// Engine phone kinds map to subTypes as work 3, home 1, fax 4, mobile 2.
			case BCREngine.AttrbStyle_WORKTEL:
				items.add(new PhoneItem(3, text));
				break;
			case BCREngine.AttrbStyle_HOMETEL:
				items.add(new PhoneItem(1, text));
				break;
			case BCREngine.AttrbStyle_FAX:
				items.add(new PhoneItem(4, text));
				break;
			case BCREngine.AttrbStyle_MOBILE:
				items.add(new PhoneItem(2, text));
				break;
			case BCREngine.AttrbStyle_COMPANY:
			case BCREngine.AttrbStyle_DEPARTMENT:
			case BCREngine.AttrbStyle_JOBTITLE:
				if (company == null) {
					company = new CompanyItem(null, null, null);
					items.add(company);
				}
				if (item.getType() == BCREngine.AttrbStyle_COMPANY) {
					company.company = text;
				} else if (item.getType() == BCREngine.AttrbStyle_DEPARTMENT) {
					company.department = text;
				} else {
					company.title = text;
				}
				break;
			case BCREngine.AttrbStyle_EMAIL:
				items.add(new ContactItem(2, 0, text));
				break;
			// A postcode becomes a separate address item and is not merged into the address.
			case BCREngine.AttrbStyle_ADDRESS:
			case BCREngine.AttrbStyle_POSTCODE:
				items.add(new ContactItem(5, 0, text));
				break;
			case BCREngine.AttrbStyle_WEB:
				items.add(new ContactItem(6, 0, text));
				break;
			case BCREngine.AttrbStyle_IM:
				items.add(new ContactItem(7, 0, text));
				break;
			case BCREngine.AttrbStyle_SNS:
				items.add(new ContactItem(9, 0, text));
				break;
			case BCREngine.AttrbStyle_OTHERNAME:
				items.add(new ContactItem(11, 0, text));
				break;
			// A company register code is kept as a note item.
			case BCREngine.AttrbStyle_NOTE:
			case BCREngine.AttrbStyle_COMPANY_REGISTER_CODE:
				items.add(new ContactItem(10, 0, text));
				break;
			// Any other attribute is dropped.
			default:
				break;
			}
		}
	}

	public byte[] getFeature() {
		return feature;
	}

	/**
	 * Adds the items of one parsed vCard entry, in the order name, phones, emails, organizations,
	 * addresses, urls, IMs, events, SNS, nicknames.
	 */
	private void add(VCardEntry entry) {
		VCardEntry.StructuredName name = entry.getStructuredName();
		// A name item is made only when the family or the given name is non-empty. Its value puts
		// the parts in western order because VCARD_TYPE lacks the eastern bit, so given "Ann" and
		// family "Lee" give "Ann Lee".
		if (!BaseHttpClient.isEmpty(name.familyName) || !BaseHttpClient.isEmpty(name.givenName)) {
			items.add(new NameItem(VCardParser.formatName(VCARD_TYPE, name.familyName, name.middleName,
					name.givenName, name.prefix, name.suffix), name.givenName, name.middleName, name.familyName));
		}
		for (Object o : list(entry.getPhones())) {
			VCardEntry.PhoneEntry phone = (VCardEntry.PhoneEntry) o;
			items.add(new PhoneItem(phone.type, phone.data));
		}
		for (Object o : list(entry.getEmails())) {
			VCardEntry.EmailEntry email = (VCardEntry.EmailEntry) o;
			items.add(new ContactItem(2, email.type, email.data));
		}
		for (Object o : list(entry.getOrganizations())) {
			VCardEntry.OrganizationEntry org = (VCardEntry.OrganizationEntry) o;
			// Each organization becomes its own company item; they are not merged as they are on
			// the engine path.
			items.add(new CompanyItem(org.company, org.department, org.title));
		}
		for (Object o : list(entry.getPostalAddresses())) {
			VCardEntry.PostalAddress address = (VCardEntry.PostalAddress) o;
			// The value is the whole address formatted as one string.
			items.add(new ContactItem(5, address.type, address.formatAddress(VCARD_TYPE)));
		}
		for (Object o : list(entry.getUrls())) {
			VCardEntry.UrlEntry url = (VCardEntry.UrlEntry) o;
			items.add(new ContactItem(6, url.type, url.data));
		}
		for (Object o : list(entry.getIms())) {
			VCardEntry.ImEntry im = (VCardEntry.ImEntry) o;
			items.add(new ContactItem(7, im.type, im.data));
		}
		for (Object o : list(entry.getEvents())) {
			VCardEntry.EventEntry event = (VCardEntry.EventEntry) o;
			items.add(new ContactItem(8, event.type, event.data));
		}
		for (Object o : list(entry.getSnsList())) {
			VCardEntry.SnsEntry sns = (VCardEntry.SnsEntry) o;
			items.add(new ContactItem(9, sns.type, sns.data));
		}
		for (Object o : list(entry.getNicknames())) {
			items.add(new ContactItem(11, 0, (String) o));
		}
	}

	/**
	 * Lets each loop in add() run over an empty list when a getter returns null.
	 */
	private static List<?> list(List<?> list) {
		return list != null ? list : new ArrayList<Object>();
	}

	/**
	 * One recognised field. type is the item type, subType is the kind within it, and value is the
	 * text.
	 */
	public static class ContactItem {
		public int type;
		public int subType;
		String value;

		ContactItem(int type, int subType, String value) {
			this.type = type;
			this.subType = subType;
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public static class PhoneItem extends ContactItem {
		PhoneItem(int subType, String number) {
			super(3, subType, number);
		}
	}

	public static class NameItem extends ContactItem {
		String firstName;
		String middleName;
		String lastName;

		NameItem(String name, String firstName, String middleName, String lastName) {
			super(1, 0, name);
			this.firstName = firstName;
			this.middleName = middleName;
			this.lastName = lastName;
		}

		public String getFirstName() {
			return firstName;
		}

		public String getMiddleName() {
			return middleName;
		}

		public String getLastName() {
			return lastName;
		}
	}

	public static class CompanyItem extends ContactItem {
		String company;
		String department;
		String title;

		CompanyItem(String company, String department, String title) {
			// The value field stays null; getValue is overridden to return the company name
			// instead.
			super(4, 0, null);
			this.company = company;
			this.department = department;
			this.title = title;
		}

		@Override
		public String getValue() {
			return company;
		}

		public String getCompany() {
			return company;
		}

		public String getDepartment() {
			return department;
		}

		public String getTitle() {
			return title;
		}
	}

	public static class Builder {
		private final ContactInfo info = new ContactInfo();

		public Builder() {
		}

		/** Adds the items of each card in the vCard text. */
		public Builder appendVcf(String vcf) {
			// Each card in the text adds its items to the same info, so several cards' items share
			// one list.
			for (VCardEntry entry : VCardParser.parse(vcf, VCARD_TYPE)) {
				info.add(entry);
			}
			return this;
		}

		/**
		 * Returns the same object each time, so a later appendVcf also changes an info already
		 * created.
		 */
		public ContactInfo create() {
			return info;
		}
	}
}
