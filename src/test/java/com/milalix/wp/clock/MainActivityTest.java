/*
 * Starts the launcher activity under Robolectric on a fixed screen. It checks that the swatch view
 * draws a circle in the stored colour and that only the first start saves the screen size.
 */
package com.milalix.wp.clock;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;

/**
 * At xhdpi the density is 2, so 360x640dp gives the 720x1280 pixels expected as the stored width
 * and height.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void swatchIsACircleInTheStoredColour() {
		Preferences.setColor(context, Color.RED);
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		circle_view swatch = activity.findViewById(R.id.circle);
		Canvas canvas = new Canvas(Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888));
		swatch.draw(canvas);
		ShadowCanvas.CirclePaintHistoryEvent circle = ((ShadowLegacyCanvas) shadowOf(canvas)).getDrawnCircle(0);
		// The swatch measures 240 pixels wide and is drawn on a 240x240 canvas, with its circle
		// radius half that, 120.
		assertEquals(240, swatch.getMeasuredWidth());
		assertEquals(120, circle.radius, 0);
		assertEquals(Color.RED, circle.paint.getColor());
	}

	@Test
	public void firstStartStoresTheScreenSize() {
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1, Preferences.getMainFlag(context));
		assertEquals(720, Preferences.getWidth(context));
		assertEquals(1280, Preferences.getHeight(context));

		// The main flag is already 1 here, so the second start leaves the changed width of 1080
		// instead of storing 720 again.
		Preferences.setWidth(context, 1080);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals(1080, Preferences.getWidth(context));
	}
}
