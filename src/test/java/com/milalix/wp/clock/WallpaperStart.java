package com.milalix.wp.clock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * The start: stands in for the wallpaper host and the launcher. It runs the wallpaper's engine on
 * a 480x800 surface and the launcher screen, and writes what they show to target/wallpaper.png and
 * target/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperStart {

	/** A surface holder whose canvas draws into one bitmap, as the host's surface would. */
	static class BitmapHolder extends ShadowSurfaceView.FakeSurfaceHolder {
		final Bitmap bitmap;
		Canvas canvas;
		int frames;

		BitmapHolder(int width, int height) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		}

		@Override
		public Canvas lockCanvas() {
			// Counts every lockCanvas call, one per draw attempt. Tests compare it across idle
			// seconds to count redraws.
			frames++;
			// A fresh Canvas over the same bitmap each frame: pixels build up, but the canvas
			// shadow's history holds one frame.
			canvas = new Canvas(bitmap);
			return canvas;
		}
	}

	/** Does the host's part: creates the engine and hands it a surface, visible. */
	static WallpaperService.Engine startEngine(BitmapHolder holder) {
		// Same order as the host. onSurfaceChanged draws once without scheduling, since the engine
		// is not yet visible. onVisibilityChanged(true) draws again and queues the one-second
		// redraw.
		WallpaperService.Engine engine = Robolectric.setupService(ClockWallpaper.class).onCreateEngine();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		engine.onSurfaceChanged(holder, 0, holder.bitmap.getWidth(), holder.bitmap.getHeight());
		engine.onVisibilityChanged(true);
		return engine;
	}

	@Test
	public void start() throws IOException {
		// The drawn time follows Robolectric's clock, so it is set to real time for the image to
		// show the current time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		BitmapHolder holder = new BitmapHolder(480, 800);
		startEngine(holder);
		write(holder.bitmap, "target/wallpaper.png");

		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		write(bitmap, "target/main.png");
	}

	private static void write(Bitmap bitmap, String path) throws IOException {
		// The path is relative to the working directory, and FileOutputStream fails if target/
		// does not exist.
		try (FileOutputStream out = new FileOutputStream(path)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote " + path);
	}
}
