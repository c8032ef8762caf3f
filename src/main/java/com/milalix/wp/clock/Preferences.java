/*
 * Stores and reads the clock's settings (ints plus one string) in a private SharedPreferences file
 * named after the app's package. Each getter opens that file and returns a fixed default when its
 * key is absent. Each setter writes one key with commit, which saves synchronously before it
 * returns. The battery, Wi-Fi, carrier and week-number flags all default to 0, which ClockRenderer
 * treats as shown.
 */
package com.milalix.wp.clock;

import android.content.Context;
import android.content.SharedPreferences;

public final class Preferences {
	
	/**
	 * These are the keys in the shared file; renaming one leaves earlier saved values unreachable,
	 * and the getter then returns its default.
	 */
	private static String backgroundImageIndex = "bb";
	private static String backgroundImage = "backgroundown";
	private static String total = "total";
	private static String mainFlag = "main";
	private static String width = "width";
	private static String height = "height";
	private static String clockSize = "clock_size";
	private static String timeFormat = "tt";
	private static String batteryDisplay = "bt";
	private static String wifiDisplay = "ws";
	private static String carrierDisplay = "cs";
	private static String showWeekOfYear = "week_of_year";
	private static String color = "color";
	private static String backgroundIndex = "back";

	/**
	 * Marks which background index means the custom Base64 image; ClockRenderer compares it with
	 * getBackgroundIndex.
	 */
	public static void setBackgroundImageIndex(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(backgroundImageIndex, value).commit();
	}
	
	public static int getBackgroundImageIndex(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default of 20 is outside the bundled range 0 to 8, so with default settings the
		// custom image is never selected.
		return sharedPrefs.getInt(backgroundImageIndex, 20);
	}
	
	/**
	 * Holds the custom background as a Base64-encoded image string, which ClockRenderer decodes on
	 * every draw.
	 */
	public static void setBackgroundImage(Context context, String value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putString(backgroundImage, value).commit();
	}
	
	public static String getBackgroundImage(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// If this value fails to decode, ClockRenderer uses the bundled default background.
		return sharedPrefs.getString(backgroundImage, "A");
	}
	
	public static void setTotal(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(total, value).commit();
	}
	
	/**
	 * Always writes 1, and getMainFlag returns 0 until this has been called once.
	 */
	public static void setMainFlag(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(mainFlag, 1).commit();
	}
	
	public static int getMainFlag(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPrefs.getInt(mainFlag, 0);
	}
		
	public static void setWidth(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(width, value).commit();
	}
	
	public static int getWidth(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default is 480; ClockRenderer divides it by 8 with integer division, so 480 gives 60
		// and 484 also gives 60.
		return sharedPrefs.getInt(width, 480);
	}
	
	public static void setHeight(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(height, value).commit();
	}
	
	public static int getHeight(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPrefs.getInt(height, 800);
	}
		
	public static void setClockSize(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(clockSize, value).commit();
	}
	
	public static int getClockSize(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default is 1; it is added to width / 8 to form the base text size, and half of it,
		// by integer division, is the upward shift of the face.
		return sharedPrefs.getInt(clockSize, 1);
	}
	
	public static void setTimeFormat(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(timeFormat, value).commit();
	}
	
	public static int getTimeFormat(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default is 0; only 1 selects 24-hour time, and any other value gives 12-hour time
		// with AM/PM.
		return sharedPrefs.getInt(timeFormat, 0);
	}
	
	/**
	 * As with the Wi-Fi, carrier and week-of-year flags below, only 0 shows the item, and any
	 * other stored value hides it.
	 */
	public static void setBatteryDisplay(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(batteryDisplay, value).commit();
	}
	
	public static int getBatteryDisplay(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPrefs.getInt(batteryDisplay, 0);
	}
	
	public static void setWifiDisplay(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(wifiDisplay, value).commit();
	}
	
	public static int getWifiDisplay(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPrefs.getInt(wifiDisplay, 0);
	}
	
	public static void setCarrierDisplay(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(carrierDisplay, value).commit();
	}
	
	public static int getCarrierDisplay(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPrefs.getInt(carrierDisplay, 0);
	}
	
	public static void setShowWeekOfYear(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(showWeekOfYear, value).commit();
	}
	
	public static int getShowWeekOfYear(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return sharedPrefs.getInt(showWeekOfYear, 0);
	}
	
	public static void setColor(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(color, value).commit();
	}
	
	public static int getColor(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default is a packed ARGB int, used for the clock text, the canvas fill and the
		// circle view.
		return sharedPrefs.getInt(color, -1250073);
	}
	
	public static void setBackgroundIndex(Context context, int value) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		sharedPrefs.edit().putInt(backgroundIndex, value).commit();
	}
	
	public static int getBackgroundIndex(Context context) {
		final SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		// The default of 0 selects the first bundled background; a stored value must be 0 to 8 or
		// equal the custom-image index.
		return sharedPrefs.getInt(backgroundIndex, 0);
	}
}
