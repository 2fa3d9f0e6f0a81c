/*
 * Static, stateless helpers for drawing views. They build rounded rectangles with a 1-pixel border
 * and pressed/normal selectors. They also give a margin-expanded area clamped to a view, a fade-in
 * animation, a rounded-corner copy of a bitmap and the endpoints of an X shape. getDisplayAnim
 * needs Utils.getContext to return a Context.
 */
package com.zendalia.ssp.base.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class DrawableUtils {

	public static GradientDrawable createDrawable(int color, int strokeColor,
			int radius) {

		GradientDrawable drawable = new GradientDrawable();
		drawable.setGradientType(GradientDrawable.RECTANGLE);
		drawable.setColor(color);
		drawable.setStroke(1, strokeColor);
		drawable.setCornerRadius(radius);
		return drawable;
	}

	public static StateListDrawable createSelector(Drawable normal,
			Drawable pressed) {

		StateListDrawable bg = new StateListDrawable();

		// With no pressed drawable, a new drawable from normal's constant state is darkened by
		// multiplying with a translucent black.
		if (pressed == null) {
			pressed = normal.getConstantState().newDrawable();
			pressed.setColorFilter(Color.parseColor("#30000000"),
					PorterDuff.Mode.MULTIPLY);
		}
		// StateListDrawable picks the first entry that matches, so pressed+enabled must come
		// before enabled alone. The empty state set goes last as the catch-all, for example for
		// disabled views.
		bg.addState(new int[] { android.R.attr.state_pressed,
				android.R.attr.state_enabled }, pressed);

		bg.addState(new int[] { android.R.attr.state_enabled }, normal);
		bg.addState(new int[] {}, normal);

		return bg;
	}

	public static StateListDrawable createSelector(int normal, int pressed) {
		// Fill and border use the same color, with square corners.
		GradientDrawable drawablePressed = createDrawable(pressed, pressed,
				0);
		GradientDrawable drawableNormal = createDrawable(normal, normal,
				0);

		return DrawableUtils.createSelector(drawableNormal, drawablePressed);
	}

	public static RectF getArea(View view, RectF anchor, int margin) {
		// Grows the anchor by margin on each side and clamps it to the view. For example, anchor
		// (5,5,50,50), margin 10 and a 40x100 view give (0,0,40,60).
		float left = Math.max(0, anchor.left - margin);
		float top = Math.max(0, anchor.top - margin);
		float right = Math.min(view.getWidth(), anchor.right + margin);
		float bottom = Math.min(view.getHeight(), anchor.bottom + margin);

		return new RectF(left, top, right, bottom);
	}

	public static Animation getDisplayAnim() {
		return AnimationUtils.loadAnimation(Utils.getContext(),
				android.R.anim.fade_in);
	}

	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float px) {
		try {
			Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
					bitmap.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);

			final int color = 0xff000000;
			final Paint paint = new Paint();
			final Rect rect = new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight());
			final RectF rectF = new RectF(new Rect(0, 0, bitmap.getWidth(),
					bitmap.getHeight()));

			paint.setAntiAlias(true);
			// Clears the output to transparent; the opaque rounded rectangle drawn next acts as a
			// mask.
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, px, px, paint);

			// SRC_IN keeps bitmap pixels only where the mask was drawn, so corners outside the
			// rounded rectangle stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawBitmap(bitmap, rect, rect, paint);

			return output;
		} catch (Exception e) {
			return bitmap;
		}
	}

	/**
	 * Returns the two diagonals of a square of side r centred on (x, y), as two x0,y0,x1,y1 lines
	 * in the layout Canvas.drawLines takes. For example, x=10, y=10, r=4 gives 8,8,12,12 and
	 * 8,12,12,8.
	 */
	public static float[] getXPath(float x, float y, float r) {
		float[] value = new float[8];
		value[0] = x - (r / 2);
		value[1] = y - (r / 2);
		value[2] = x + (r / 2);
		value[3] = y + (r / 2);

		value[4] = x - (r / 2);
		value[5] = y + (r / 2);
		value[6] = x + (r / 2);
		value[7] = y - (r / 2);
		return value;
	}
}
