package com.pelrofen.vcard;

/**
 * What a vCard type says. Its two low bits are the version (0 = 2.1, 1 = 3.0, 2 = 4.0); bit 0x8
 * is the eastern order (addresses from the country down, family name first); bit 0x02000000 keeps
 * phone numbers as the vCard writes them. VCardEntry() uses 0xC0000000: 2.1, western order.
 */
public final class VCardConfig {

	static final int VERSION_21 = 0;
	static final int VERSION_30 = 1;
	static final int VERSION_40 = 2;
	/**
	 * type & 3 gives the version; e.g. 0xC0000001 is 3.0.
	 */
	static final int VERSION_MASK = 3;
	private static final int FLAG_EASTERN_ORDER = 0x8;
	private static final int FLAG_KEEP_NUMBER_FORMAT = 0x02000000;

	/** the version of the vCard read last */
	static int vcardVersion = VERSION_21;

	private VCardConfig() {
	}

	static boolean isAddressReversed(int type) {
		return (type & FLAG_EASTERN_ORDER) != 0;
	}

	/** From 3.0 on, '\\', ',' and line breaks in values are escaped with a backslash. */
	static boolean isBackslashEscaped(int version) {
		// Takes the version alone, not the whole type: 0 means 2.1 and gives false.
		return version != VERSION_21;
	}

	/**
	 * Whether the phonetic names given by X-PHONETIC-* or SOUND stand over SORT-AS: they do
	 * before 4.0, where SORT-AS is not yet a parameter of the format.
	 */
	static boolean isSortAsOverride(int type) {
		// True for 2.1 and 3.0, false for 4.0.
		return (type & VERSION_MASK) != VERSION_40;
	}

	/** Whether the numbers keep the vCard's own format; otherwise VCardEntry formats them. */
	static boolean isNumberFormatEnabled(int type) {
		return (type & FLAG_KEEP_NUMBER_FORMAT) != 0;
	}
}
