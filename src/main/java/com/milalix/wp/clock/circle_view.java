/*
 * Draws a filled circle in the saved color, with a radius of half the view's measured width. A
 * layout listener sets the radius and removes itself after the first global layout, so later size
 * changes do not update it. Before that layout the radius is 0 and the circle is not visible. The
 * circle is centered at (radius, radius), touching the top and left edges.
 */
package com.milalix.wp.clock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

public class circle_view extends View {
	private final Paint paint = new Paint();
	private float radius;
	
	public circle_view(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Preferences.getColor(context));
		paint.setAntiAlias(true);
        ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
		getViewTreeObserver().removeGlobalOnLayoutListener(this);
		}else{
		getViewTreeObserver().removeOnGlobalLayoutListener(this);
		}
		radius = circle_view.this.getMeasuredWidth()/2;
		}
		});
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawCircle(radius, radius, radius, paint);
	}
}
