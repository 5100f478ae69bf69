package com.pelrofen.vcard;

import java.util.Comparator;

import com.pelrofen.sdk.BaseHttpClient;

/** Orders an entry's organizations: those that name a company come first, the rest keep their order. */
final class VCardEntryComparator implements Comparator {

	VCardEntryComparator(VCardEntry entry) {
	}

	@Override
	public int compare(Object a, Object b) {
		// Ranks are 0 or 1, so the difference stays within -1..1. The rest keep their order only
		// under a stable sort such as Collections.sort.
		return rank((VCardEntry.OrganizationEntry) a) - rank((VCardEntry.OrganizationEntry) b);
	}

	private static int rank(VCardEntry.OrganizationEntry organization) {
		return BaseHttpClient.isEmpty(organization.company) ? 1 : 0;
	}
}
