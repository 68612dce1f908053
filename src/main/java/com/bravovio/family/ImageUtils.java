/*
 * Builds a pressed-state selector for a drawable resource by drawing a faded copy of its bitmap.
 */
package com.bravovio.family;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

class ImageUtils {

	/**
	 * The pressed state is added first because the empty state set matches every state, and it
	 * would win if listed earlier.
	 */
	public static StateListDrawable createSelector(Context context, int id, int pressAlpha) {

		final Resources resources = context.getResources();
		
		final StateListDrawable bg = new StateListDrawable();
		
		Drawable normal = resources.getDrawable(id);
		
		Drawable pressed = createAlphaDrawable(resources, normal, pressAlpha);

		bg.addState(new int[] { android.R.attr.state_pressed }, pressed);
		bg.addState(new int[] {}, normal);

		return bg;
	}
	
	/**
	 * Clamps alpha to 0..0xFF and draws the source bitmap through a Paint with that alpha into a
	 * new ARGB_8888 bitmap of the same size. A drawable that is not a BitmapDrawable yields null.
	 */
	private static Drawable createAlphaDrawable(Resources resources, Drawable drawable, int alpha) {
		BitmapDrawable bitmapDrawable = null;
		if (drawable instanceof BitmapDrawable) {
			if (alpha < 0) {
				alpha = 0;
			}

			if (alpha > 0xFF) {
				alpha = 0xFF;
			}

			Paint paint = new Paint();
			paint.setAlpha(alpha);

			BitmapDrawable bd = (BitmapDrawable) drawable;
			Bitmap src = bd.getBitmap();

			Bitmap buffer = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
					Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(buffer);
			canvas.drawBitmap(src, 0, 0, paint);
			
		    bitmapDrawable = new BitmapDrawable(resources, buffer);
		}

		return bitmapDrawable;	
	}
}
