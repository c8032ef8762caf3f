/*
 * Holds the resource id ClockRenderer decodes when the custom background can't be decoded.
 */
package com.milalix.wp.clock;

public final class ResourceIds {

	public static int defaultBackground = 2130837507;
	public static int defaultValue;

}
