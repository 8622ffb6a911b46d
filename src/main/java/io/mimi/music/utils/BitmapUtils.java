package io.mimi.music.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Bitmaps of the player background (blur, main colour, alpha and saturation by mimification
 * level) and of the round artwork in lists. Every method returns a new bitmap and leaves its
 * input untouched.
 */
public class BitmapUtils {
    /**
     * The blur shrinks the artwork to this many pixels across and scales it back up filtered.
     */
    private static final int BLUR_SIZE = 16;

    private BitmapUtils() {
    }

    /**
     * The artwork blurred and centre-cropped to the size of the activity's display.
     */
    public static Bitmap createBackgroundArtworkForStableBlur(Bitmap artwork, Activity activity) {
        int width = UIUtils.getDisplayWidth(activity);
        int height = UIUtils.getDisplayHeight(activity);
        Bitmap small = Bitmap.createScaledBitmap(artwork, BLUR_SIZE, BLUR_SIZE, true);
        int cropWidth = width >= height ? BLUR_SIZE : Math.max(1, BLUR_SIZE * width / height);
        int cropHeight = height >= width ? BLUR_SIZE : Math.max(1, BLUR_SIZE * height / width);
        Bitmap background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect source = new Rect((BLUR_SIZE - cropWidth) / 2, (BLUR_SIZE - cropHeight) / 2,
                (BLUR_SIZE + cropWidth) / 2, (BLUR_SIZE + cropHeight) / 2);
        new Canvas(background).drawBitmap(small, source, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return background;
    }

    /**
     * The average colour of the bitmap, opaque.
     */
    public static int pickUpMainColor(Bitmap bitmap) {
        return Bitmap.createScaledBitmap(bitmap, 1, 1, true).getPixel(0, 0) | 0xFF000000;
    }

    /**
     * The bitmap drawn with the alpha of UIUtils.calcAlpha for that level: the higher the level,
     * the more transparent.
     */
    public static Bitmap setAlpha(Bitmap bitmap, int level) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAlpha(UIUtils.calcAlpha(level));
        new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
        return result;
    }

    /**
     * Saturation for setSaturation: level 0 gives gray, level 100 the artwork's own colours.
     */
    public static float calcSaturationForStableBlur(int level) {
        return level / 300f;
    }

    /**
     * The bitmap with the saturation of UIUtils.toGrayScale (1/3 keeps the colours).
     */
    public static Bitmap setSaturation(Bitmap bitmap, float saturation) {
        return UIUtils.toGrayScale(bitmap, saturation);
    }

    /**
     * The second bitmap drawn over the first, at the first one's size.
     */
    public static Bitmap overlay(Bitmap bottom, Bitmap top) {
        Bitmap result = Bitmap.createBitmap(bottom.getWidth(), bottom.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(bottom, 0, 0, null);
        canvas.drawBitmap(top, 0, 0, null);
        return result;
    }

    /**
     * The centre square of the bitmap scaled to size x size and cut to a circle.
     */
    public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap, int size) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int left = (bitmap.getWidth() - side) / 2;
        int top = (bitmap.getHeight() - side) / 2;
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + side, top + side), new Rect(0, 0, size, size), paint);
        return result;
    }
}
