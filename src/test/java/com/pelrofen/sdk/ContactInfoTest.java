/*
 * Tests that ContactInfo.Builder turns vCard text into typed contact items, merging some
 * properties into one item and dropping lines it can't parse.
 */
package com.pelrofen.sdk;

import static org.junit.Assert.assertEquals;

import com.pelrofen.sdk.ContactInfo.CompanyItem;
import com.pelrofen.sdk.ContactInfo.ContactItem;
import com.pelrofen.sdk.ContactInfo.NameItem;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactInfoTest {

	private static String item(ContactItem item) {
		// Puts type, subtype and value in one string so a single assertion checks all three.
		return item.type + "/" + item.subType + " " + item.getValue();
	}

	@Test
	public void vcardGivesItemsWithTypesAndValues() {
		List<ContactItem> items = new ContactInfo.Builder().appendVcf("BEGIN:VCARD\r\nVERSION:3.0\r\n"
				+ "N:Doe;Jane;Q;Dr.;\r\nFN:Dr. Jane Q Doe\r\nTEL;TYPE=CELL:+1 650 555 0100\r\n"
				+ "TEL;TYPE=WORK,VOICE:+1 650 555 0111\r\nTEL;TYPE=work;TYPE=fax:+1 650 555 0122\r\n"
				+ "EMAIL;TYPE=WORK;TYPE=INTERNET:jane@example.com\r\nORG:Acme Inc.;Sales\r\n"
				+ "TITLE:Manager\r\nADR;TYPE=work:;Suite 5;1 Main St;Springfield;IL;62701;USA\r\n"
				+ "URL:http://example.com/p;id=7\r\nEND:VCARD\r\n").create().items;

		// Eleven property lines give eight items: N and FN become one name item, ORG and TITLE one
		// company item, and VERSION gives none.
		assertEquals(8, items.size());
		NameItem name = (NameItem) items.get(0);
		assertEquals("1/0 Dr. Jane Q Doe Jane Q Doe", item(name) + " " + name.getFirstName() + " "
				+ name.getMiddleName() + " " + name.getLastName());
		// The number comes back regrouped with a dash.
		assertEquals("3/2 +1 650-555-0100", item(items.get(1)));
		assertEquals("3/3 +1 650-555-0111", item(items.get(2)));
		// TYPE may repeat and be lowercase; work plus fax gives subtype 4.
		assertEquals("3/4 +1 650-555-0122", item(items.get(3)));
		assertEquals("2/2 jane@example.com", item(items.get(4)));
		CompanyItem company = (CompanyItem) items.get(5);
		assertEquals("Acme Inc./Sales/Manager",
				company.getCompany() + "/" + company.getDepartment() + "/" + company.getTitle());
		// The empty first ADR field is dropped and the rest joined with spaces.
		assertEquals("5/2 Suite 5 1 Main St Springfield IL 62701 USA", item(items.get(6)));
		// A semicolon inside the URL value is kept.
		assertEquals("6/7 http://example.com/p;id=7", item(items.get(7)));
	}

	@Test
	public void malformedLinesAreSkipped() {
		// Unix newlines and no END:VCARD.
		List<ContactItem> items = new ContactInfo.Builder().appendVcf("stray line\nBEGIN:VCARD\n"
				+ "VERSION:2.1\nno colon here\n:no name\nNOTE;ENCODING=QUOTED-PRINTABLE:=ZZ\n"
				+ "N;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E5=BC=A0;=E4=B8=89\n"
				+ "TEL;CELL;PREF:+86 138 0013 8000\n").create().items;

		// Only the name and phone survive; the stray line, the line without a colon, the empty
		// property name and the bad quoted-printable note are skipped.
		assertEquals(2, items.size());
		// The first N field, after quoted-printable and UTF-8 decoding, becomes the last name.
		assertEquals("张", ((NameItem) items.get(0)).getLastName());
		// The bare 2.1-style CELL parameter gives the same subtype as TYPE=CELL, and PREF does not
		// change it.
		assertEquals("3/2 +86 138 0013 8000", item(items.get(1)));
	}
}
