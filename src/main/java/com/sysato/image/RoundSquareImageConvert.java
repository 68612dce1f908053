/*
 * Converter that masks any bitmap into a fixed 150 by 150 rounded square. It fills a rounded
 * rectangle with corner radii of 30 horizontally and 25 vertically. It then draws the source
 * stretched over the whole square with SRC_IN, so only pixels inside that shape survive. The
 * source aspect ratio is not kept.
 */
package com.sysato.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundSquareImageConvert implements ImageLoader.ImageConverter {
    private static RoundSquareImageConvert sConvert;

    public static RoundSquareImageConvert getInstance() {
        if (sConvert == null) {
            sConvert = new RoundSquareImageConvert();
        }

        return sConvert;
    }

    protected RoundSquareImageConvert() {
    }

    @Override
    public Bitmap convertImage(final Bitmap bitmap) {
        Bitmap outBitmap = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        Rect dst = new Rect(0, 0, 150, 150);
        RectF rect = new RectF(dst);
        paint.setAntiAlias(true);
        canvas.drawRoundRect(rect, 30, 25, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, dst, paint);

        return outBitmap;
    }
}
