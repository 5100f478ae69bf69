package com.daimajia.swipe.util;

/** Stand-in for AndroidSwipeLayout's Attributes: Single keeps at most one row of a list open. */
public class Attributes {

	public enum Mode {
		Single, Multiple
	}
}
