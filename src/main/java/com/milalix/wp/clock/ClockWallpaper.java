/*
 * Runs a wallpaper engine that draws the clock through its renderer when the surface changes and
 * when it becomes visible. While visible, each draw reposts itself on the handler one second
 * later. Hiding or destroying the surface cancels the pending redraw.
 */
package com.milalix.wp.clock;

import android.graphics.Canvas;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper service: its engine draws the clock on the surface that the host hands over,
 * and draws it again every second while the wallpaper is visible.
 */
public class ClockWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new ClockEngine();
	}

	class ClockEngine extends Engine {
		private final Handler handler = new Handler();
		private final ClockRenderer renderer = new ClockRenderer(ClockWallpaper.this);
		private final Runnable drawRunner = new Runnable() {
			@Override
			public void run() {
				draw();
			}
		};
		private SurfaceHolder holder;
		private int width;
		private int height;
		private boolean visible;

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			this.holder = holder;
			this.width = width;
			this.height = height;
			draw();
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			this.visible = visible;
			if (visible) {
				draw();
			} else {
				handler.removeCallbacks(drawRunner);
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			// Clearing visible as well as removing callbacks keeps any later draw call from
			// scheduling another tick.
			this.visible = false;
			handler.removeCallbacks(drawRunner);
		}

		private void draw() {
			// Dropping any queued redraw first keeps at most one pending, so draws from surface
			// and visibility changes never stack extra timers.
			handler.removeCallbacks(drawRunner);
			Canvas canvas = holder.lockCanvas();
			// lockCanvas returns null when the surface is not ready; that frame is skipped but the
			// next tick is still scheduled.
			if (canvas != null) {
				try {
					renderer.drawClock(canvas, height, width);
				} finally {
					// Posting in finally releases the surface lock even when drawing throws.
					holder.unlockCanvasAndPost(canvas);
				}
			}
			if (visible) {
				handler.postDelayed(drawRunner, 1000);
			}
		}
	}
}
