/*
 * Converter that crops a bitmap into a square with 5-pixel rounded corners. The square is sized to
 * the source width, capped at a quarter of the screen width. The cap is read from the first
 * Context passed to getInstance and kept in a static, so later contexts do not change it.
 */
package com.sysato.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

public class RoundSquareStrokeConvert implements ImageLoader.ImageConverter {
    private static RoundSquareStrokeConvert sConvert;

    private static int sWidth = 0;

    public static RoundSquareStrokeConvert getInstance(final Context context) {
        if (sConvert == null) {
            sConvert = new RoundSquareStrokeConvert();
        }

        if (sWidth == 0) {
            sWidth = context.getResources().getDisplayMetrics().widthPixels;
            sWidth = sWidth / 4;
        }

        return sConvert;
    }

    protected RoundSquareStrokeConvert() {
    }

    @Override
    public Bitmap convertImage(final Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // For example, a 400-pixel-wide source on a 1080-pixel screen (cap 270) gives a 270 by 270
        // result. The full source rectangle is scaled into it, so non-square sources are
        // stretched.
        int imageWidth = bitmap.getWidth() > sWidth ? sWidth : bitmap.getWidth();

        Bitmap outBitmap = Bitmap.createBitmap(imageWidth, imageWidth, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(outBitmap);
        Paint paint = new Paint();
        Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect dst = new Rect(0, 0, imageWidth, imageWidth);
        RectF rect = new RectF(dst);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0); // 对应点替换
        // An opaque mask colour lets SRC_IN keep the bitmap fully opaque inside the rounded
        // rectangle and leaves the cleared corners transparent.
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rect, 5, 5, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);

        return outBitmap;
    }
}
