/*
 * Paints a clock face onto a supplied Canvas: a background image, the time, weekday, day of month,
 * month, year and an optional week number, plus AM/PM, carrier name, battery level and Wi-Fi name.
 * Every visual choice is read from Preferences during each draw, so a changed setting shows on the
 * next drawClock call without building a new renderer. The constructor prepares one shared Paint
 * and looks up system services once, and drawClock reuses that Paint, changing its size and bold
 * state before each text item. All text sizes and offsets derive from one base value: the saved
 * width divided by 8, plus the clock size.
 */
package com.milalix.wp.clock;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Base64;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class ClockRenderer {

	/**
	 * Bundled backgrounds picked by the saved background index, so that index must be 0 to 8
	 * unless it equals the custom-image index.
	 */
	int[] backgrounds = { R.drawable.back, R.drawable.back1, R.drawable.back2,
			R.drawable.back3, R.drawable.back4, R.drawable.back5,
			R.drawable.back6, R.drawable.back7, R.drawable.back8 };
	Context context;
	/**
	 * Last percentage stored by the battery receiver that drawClock registers; it is 0 until the
	 * first delivery and -1 when the intent had no usable level or scale.
	 */
	int batteryLevel;

	private int canvasWidth;
	private int canvasHeight;	
	/**
	 * Background scaled to the canvas size on each draw; its width and height are used to center
	 * it.
	 */
	private Bitmap backgroundBitmap;
	private int bitmapWidth;
	private int bitmapHeight;

	/**
	 * Text alignment is centered, so every drawText x coordinate below is the horizontal middle of
	 * the text; the shadow is black, offset 5 px right and down, with an 8 px blur radius. The
	 * Wi-Fi connection info is read here once, so the SSID that is drawn later is the one current
	 * at construction.
	 */
	public ClockRenderer(Context context) {
		this.context = context;
		this.decodeOptions = new BitmapFactory.Options();
		this.paint = new Paint();
		this.paint.setTextAlign(Paint.Align.CENTER);
		this.paint.setAntiAlias(true);
		this.paint.setFilterBitmap(true);
		this.paint.setDither(true);
		this.paint.setShadowLayer(8, 5, 5, Color.BLACK);
		
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);	
		
		this.wifiManager =  (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	    this.wifiInfo = wifiManager.getConnectionInfo();
		
		this.networkInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);		
		
		
		telephony = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	WifiInfo wifiInfo;
	WifiManager wifiManager;
	/**
	 * Reused across draws, which is why each decode first resets every option it depends on.
	 */
	protected BitmapFactory.Options decodeOptions;
	NetworkInfo networkInfo;
	Paint paint;
	TelephonyManager telephony;

	/**
	 * Redraws the whole face; the parameters come in the order height, then width, and they only
	 * position the background, while all text is centered on canvas.getWidth() and
	 * canvas.getHeight().
	 */
	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	public final void drawClock(Canvas canvas, int height, int width) {
		this.canvasWidth = width;
		this.canvasHeight = height;

		// The saved color is used both for the text and as a flat fill beneath the background,
		// showing through any transparent parts of the image.
		this.paint.setColor(Preferences.getColor(context));
		this.paint.setFakeBoldText(false);
		canvas.drawColor(Preferences.getColor(context));
		// A matching index selects the user's own image stored as Base64
		if (Preferences.getBackgroundIndex(context) == Preferences.getBackgroundImageIndex(context)) {
			// A missing or undecodable image falls back to the default bundled background
			Bitmap image = decodeBase64Bitmap(Preferences.getBackgroundImage(context));
			if (image == null) image = BitmapFactory.decodeResource(context.getResources(), ResourceIds.defaultBackground);
			this.backgroundBitmap = Bitmap.createScaledBitmap(image,canvas.getWidth(),canvas.getHeight(), false);
			this.bitmapWidth = this.backgroundBitmap.getWidth();
			this.bitmapHeight = this.backgroundBitmap.getHeight();
		}else{
			// With the default settings, the background index is 0 and the custom index is 20, so
			// this branch runs and uses backgrounds[0].
			int bg = this.backgrounds[Preferences.getBackgroundIndex(context)];

			// Clears values left by earlier draws: no density scaling and full resolution, so the
			// bounds pass reports the raw pixel size.
			this.decodeOptions.inTargetDensity = 0;
			this.decodeOptions.inScaled = false;
			this.decodeOptions.inSampleSize = 1;

			// The bounds-only pass fills outWidth without allocating pixels.
			this.decodeOptions.inJustDecodeBounds = true;
			BitmapFactory
					.decodeResource(context.getResources(), bg, this.decodeOptions);
			// Subsamples only when the image is wider than the target; for example, 1440 over 480
			// gives round(3.0) = 3, while 600 over 480 gives round(1.25) = 1.
			if (this.decodeOptions.outWidth > this.canvasWidth) {
				this.decodeOptions.inSampleSize = Math
						.round((float) this.decodeOptions.outWidth
								/ this.canvasWidth);
			}
			// The second pass decodes the pixels with the chosen sample size, and the result is
			// then stretched to the exact canvas size, ignoring its aspect ratio.
			this.decodeOptions.inJustDecodeBounds = false;
			this.backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), bg, this.decodeOptions);
			this.backgroundBitmap = Bitmap.createScaledBitmap(this.backgroundBitmap, canvas.getWidth(), canvas.getHeight(), false);
			this.bitmapWidth = this.backgroundBitmap.getWidth();
			this.bitmapHeight = this.backgroundBitmap.getHeight();
		}

		// Because the bitmap already matches the canvas size, both offsets are 0 when width and
		// height equal the canvas dimensions.
		canvas.drawBitmap(this.backgroundBitmap, width / 2
				- this.bitmapWidth / 2, height / 2 - this.bitmapHeight / 2,
				null);

		// Time supplies the 24-hour string, day of month, month and year, and Calendar supplies
		// the 12-hour string, AM/PM and week number.
		final Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		Calendar now = Calendar.getInstance();

		// Shifts all later text up by half the clock size, using integer division: the default
		// size 1 gives 0 (no shift), and size 40 gives 20 px. The translation stays on the
		// caller's canvas.
		canvas.translate(0, -Preferences.getClockSize(context) / 2);

		// Every display flag uses 0 for shown. With the defaults, the base is 480/8 + 1 = 61, so
		// the carrier text has size 61/9 ≈ 6.8 and sits about 61/1.2 ≈ 50.8 px left of and above
		// center.
		if(Preferences.getCarrierDisplay(context)==0){
			this.paint.setTextSize((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 9.0F);
			if(telephony.getNetworkOperatorName().equals("")){
				canvas.drawText("CARRIER NOT AVAILABLE",
						(float)(canvas.getWidth()/2)-(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)),
						(float)(canvas.getHeight()/2)-(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)), this.paint);
			}else{
			canvas.drawText(telephony.getNetworkOperatorName()+"\u2022\u2022\u2022",
					(float)(canvas.getWidth()/2)-(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)),
					(float)(canvas.getHeight()/2)-(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)), this.paint);
		}
		}

		// The main time uses the full base size, centered on the canvas.
		this.paint.setTextSize(Preferences.getWidth(context) / 8 + Preferences.getClockSize(context));
		// Only format 1 draws the 24-hour hour; every other value draws 12-hour hh:mm and later
		// adds the AM/PM label.
		if (Preferences.getTimeFormat(context) == 1) {
			canvas.drawText(time.format("%k:%M"), canvas.getWidth() / 2,
					canvas.getHeight() / 2, this.paint);
		} else {
			SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");
			canvas.drawText(sdf.format(now.getTime()),
					canvas.getWidth() / 2, canvas.getHeight() / 2, this.paint);
		}

		// The weekday has size base/2.5 (24.4 for base 61) and, because of Locale.ENGLISH, is
		// written in English whatever the device language.
		this.paint.setTextSize((float) ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 2.5));

		Date date = Calendar.getInstance().getTime();

		DateFormat dateFormat = new SimpleDateFormat("EEEE", Locale.ENGLISH);
		String day = dateFormat.format(date.getTime());
		
		canvas.drawText(day, canvas.getWidth() / 2, canvas.getHeight() / 2
				+ (float) ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 2.7), this.paint);
		this.paint.setTextSize((float)(Preferences.getWidth(context) / 8 + Preferences
				.getClockSize(context) / 1.5));

		// The day of month sits left of center at base/1.3 and below center at base/0.9, which is
		// slightly more than one base height down.
		canvas.drawText(time.monthDay + "",
				(float) (canvas.getWidth() / 2) - (float) ((Preferences
								.getWidth(context)
								/ 8 + Preferences.getClockSize(context)) / 1.3),
				(float) (canvas.getHeight() / 2)
						+ (float) ((Preferences
								.getWidth(context)
								/ 8 + Preferences.getClockSize(context)) / 0.9),
				this.paint);
		this.paint.setTextSize((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 3.0F);
		// The abbreviated month name, upper-cased, goes right of center.
		canvas.drawText(
				time.format("%h").toUpperCase(),
				(float) (canvas.getWidth() / 2)
						+ (float) ((Preferences
								.getWidth(context)
								/ 8 + Preferences.getClockSize(context)) / 1.25),
				(float) (canvas.getHeight() / 2)
						+ (float) ((Preferences.getWidth(context) / 8 + Preferences
								.getClockSize(context)) / 1.4), this.paint); 
		
		// WEEK_OF_YEAR numbering follows the default locale's first-day-of-week and minimal-days
		// rules.
		if(Preferences.getShowWeekOfYear(context)==0){
			this.paint.setTextSize((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 3.0F);
		canvas.drawText(now.get(Calendar.WEEK_OF_YEAR)+"", canvas.getWidth() / 2,
				(float)(canvas.getHeight()/2) + (float) ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.1),
				this.paint);
		}
		// Only the year is bold; the flag is cleared again at the start of the next drawClock.
		this.paint.setFakeBoldText(true);
		this.paint.setTextSize((float) ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 2.7));
		canvas.drawText(
				time.year + "",
				(float) (canvas.getWidth() / 2)
						+ (float) ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.35),
				(float) (canvas.getHeight() / 2)
						+ (float) ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 0.9),
				this.paint);
		// The AM/PM label appears only in 12-hour mode, placed a quarter of the base above the
		// time.
		if (Preferences.getTimeFormat(context) != 1) {

			this.paint.setTextSize((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 9.0F);
			canvas.drawText(DateUtils
					.getAMPMString(now.get(Calendar.AM_PM)).toUpperCase(), canvas.getWidth() / 2,
					canvas.getHeight()
							/ 2
							- ((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 4.0F),
					this.paint);

		}
		
		if(Preferences.getBatteryDisplay(context)==0){
			// The level arrives asynchronously; the last known value is drawn
			BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
			    @Override
			    public void onReceive(Context p, Intent intent) {
			    	context.unregisterReceiver(this);
			        int rawlevel = intent.getIntExtra("level", -1);
			        int scale = intent.getIntExtra("scale", -1);
			        int level = -1;
			        // Integer percentage: level 45 of scale 100 gives 45, and level 3 of scale 7
			        // gives 300/7 = 42. A missing level or a scale of zero or less leaves -1.
			        if (rawlevel >= 0 && scale > 0) {
			            level = (rawlevel * 100) / scale;
			        }
			        batteryLevel = level;
			    }
			};
			
			this.paint.setTextSize((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 9.0F);
			IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			context.registerReceiver(batteryReceiver, batteryFilter);
			// The battery text sits right of center at base/0.78 below center, on the same line as
			// the Wi-Fi text on the left.
			canvas.drawText("BAT: "+ batteryLevel + "%",
				(float)(canvas.getWidth()/2)+(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)),
				(float)(canvas.getHeight()/2)+(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 0.78)), this.paint);
		}
		
		if(Preferences.getWifiDisplay(context)==0){			
			this.paint.setTextSize((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 9.0F);
			// Connection state comes from the NetworkInfo fetched in the constructor.
			if (networkInfo.isConnected()){
				canvas.drawText(wifiInfo.getSSID()+"\u2022\u2022\u2022",
						(float)(canvas.getWidth()/2)-(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)),
						(float)(canvas.getHeight()/2)+(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 0.78)), this.paint);
			}else{
				canvas.drawText("WIFI NOT FOUND",
						(float)(canvas.getWidth()/2)-(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 1.2)),
						(float)(canvas.getHeight()/2)+(float)(((Preferences.getWidth(context) / 8 + Preferences.getClockSize(context)) / 0.78)), this.paint);			
			}			
		}
	}	
	
	/**
	 * Returns null when the string is not valid Base64 or the bytes do not form a decodable image,
	 * so drawClock can fall back to the bundled default.
	 */
	private static Bitmap decodeBase64Bitmap(String base64) {
	    Bitmap bitmap = null;
	    try {
	        byte[] imageAsBytes = Base64.decode(base64, Base64.DEFAULT);
	        bitmap = BitmapFactory.decodeByteArray(imageAsBytes,0,imageAsBytes.length);
	    } catch(Exception e) {
	       e.getMessage();
	    }

	    return bitmap;
	}
}
