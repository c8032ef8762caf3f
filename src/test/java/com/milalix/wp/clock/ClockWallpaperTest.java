/*
 * Drives the clock engine under Robolectric on a 480x800 bitmap-backed surface holder and checks
 * the text and background drawn on its canvas. Each test starts an engine through WallpaperStart
 * and sets preferences or faked system services. It then advances the main looper one second so
 * that the engine's scheduled redraw picks up the change. Every lockCanvas call makes a new
 * canvas, so the shadow read here always belongs to the latest frame only.
 */
package com.milalix.wp.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.util.Base64;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class ClockWallpaperTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final WallpaperStart.BitmapHolder holder = new WallpaperStart.BitmapHolder(480, 800);

	private ShadowLegacyCanvas canvas() {
		return (ShadowLegacyCanvas) shadowOf(holder.canvas);
	}

	private List<String> texts() {
		List<String> texts = new ArrayList<>();
		// The text history is that of the holder's latest canvas, so the list holds only the last
		// frame's strings, in drawing order.
		for (int i = 0; i < canvas().getTextHistoryCount(); i++) {
			texts.add(canvas().getDrawnTextEvent(i).text);
		}
		return texts;
	}

	private static void idleOneSecond() {
		// The engine posts its redraw 1000 ms ahead, so idling one second runs exactly one redraw;
		// the one it reposts falls a second later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void drawsTimeAndDateWithOptionalLinesHidden() {
		// android.text.format.Time follows Robolectric's clock; Calendar follows the real one
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.MARCH, 5, 9, 7).getTimeInMillis());
		// With these four flags at 1, the expected list holds only time and date, so carrier,
		// battery, wifi and week lines are hidden.
		Preferences.setCarrierDisplay(context, 1);
		Preferences.setBatteryDisplay(context, 1);
		Preferences.setWifiDisplay(context, 1);
		Preferences.setShowWeekOfYear(context, 1);
		String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(new Date());
		String amPm = DateUtils.getAMPMString(Calendar.getInstance().get(Calendar.AM_PM)).toUpperCase();

		// Format 1 gives a 24-hour time with the hour space-padded, " 9:07" for 09:07, and no
		// AM/PM line.
		Preferences.setTimeFormat(context, 1);
		WallpaperStart.startEngine(holder);
		assertEquals(Arrays.asList(" 9:07", day, "5", "MAR", "2026"), texts());

		Preferences.setTimeFormat(context, 0);
		// Format 0 draws a 12-hour hh:mm time; reading the real clock before and after the tick
		// lets the check pass if a minute boundary falls during the idle.
		String before = new SimpleDateFormat("hh:mm").format(new Date());
		idleOneSecond();
		String after = new SimpleDateFormat("hh:mm").format(new Date());
		List<String> texts = texts();
		assertTrue(texts.get(0), texts.get(0).equals(before) || texts.get(0).equals(after));
		// In 12-hour format the AM/PM marker is drawn last, after the year.
		assertEquals(Arrays.asList(day, "5", "MAR", "2026", amPm), texts.subList(1, texts.size()));
	}

	@Test
	public void drawsCarrierWifiBatteryAndWeek() {
		// Hiding the engine right after start stops its redraws, so the texts are those of the
		// first frame under default preferences, with battery at 0% before any broadcast.
		WallpaperStart.startEngine(holder).onVisibilityChanged(false);
		List<String> texts = texts();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("CARRIER NOT AVAILABLE", "WIFI NOT FOUND",
				"BAT: 0%", "" + Calendar.getInstance().get(Calendar.WEEK_OF_YEAR))));

		// These fake an operator name, a connected wifi network and a connection with SSID home
		// for the second engine to report into the same holder.
		shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Acme");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(
				ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setSSID("home");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		WallpaperStart.startEngine(holder);
		// Level 45 of scale 50 is 45 * 100 / 50 = 90, drawn as "BAT: 90%".
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 45).putExtra("scale", 50));
		idleOneSecond();
		texts = texts();
		// Carrier and SSID are drawn with three bullet characters appended, and the SSID keeps its
		// surrounding quotes.
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Acme\u2022\u2022\u2022",
				"\"home\"\u2022\u2022\u2022", "BAT: 90%")));

		// A battery broadcast without level or scale extras is drawn as "BAT: -1%".
		context.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED));
		idleOneSecond();
		assertTrue(texts().contains("BAT: -1%"));
	}

	@Test
	public void drawsTheChosenBackground() throws IOException {
		assertEquals(R.drawable.back3, ResourceIds.defaultBackground);
		// With background index 5 the frame scales drawable back5 to the full surface; also
		// setting the image index to 5 makes the next frame draw back3, the default.
		Preferences.setBackgroundIndex(context, 5);
		WallpaperStart.startEngine(holder);
		assertTrue(canvas().getDescription().contains("drawable/back5 scaled to 480 x 800"));
		Preferences.setBackgroundImageIndex(context, 5);
		idleOneSecond();
		assertTrue(canvas().getDescription().contains("drawable/back3 scaled to 480 x 800"));

		byte[] image;
		try (InputStream in = context.getResources().openRawResource(R.drawable.back8)) {
			image = in.readAllBytes();
		}
		// A Base64-encoded image makes the next frame decode and scale that bitmap, which the
		// description names by its byte count, in place of the indexed drawables.
		Preferences.setBackgroundImage(context, Base64.encodeToString(image, Base64.DEFAULT));
		idleOneSecond();
		assertTrue(canvas().getDescription().contains("Bitmap for " + image.length + " bytes scaled to 480 x 800"));
	}

	@Test
	public void redrawsEverySecondOnlyWhileVisible() {
		WallpaperService.Engine engine = WallpaperStart.startEngine(holder);
		// startEngine has already locked two frames, one from the surface change and one from
		// becoming visible, so the count is taken afterwards.
		int frames = holder.frames;
		idleOneSecond();
		assertEquals(frames + 1, holder.frames);

		engine.onVisibilityChanged(false);
		idleOneSecond();
		// Once hidden, the tick no longer runs, so the count stays unchanged.
		assertEquals(frames + 1, holder.frames);
	}
}
