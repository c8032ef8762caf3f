package com.milalix.wp.clock;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;

/**
 * The launcher screen: shows the clock colour swatch, and on the first start stores the screen
 * size that the clock scales its text from.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Runs only while the flag is 0. After the first start the stored size is kept, even if
		// the screen size later differs.
		if (Preferences.getMainFlag(this) == 0) {
			DisplayMetrics metrics = getResources().getDisplayMetrics();
			Preferences.setWidth(this, metrics.widthPixels);
			Preferences.setHeight(this, metrics.heightPixels);
			Preferences.setMainFlag(this);
		}
	}
}
