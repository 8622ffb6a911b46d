/*
 * Static UI helpers: a mapping from a percentage to a background alpha, display size lookups
 * through the activity's default display, a way to find a Toolbar's navigation icon view so its
 * background color can be set, and a saturation filter that redraws a bitmap into a new one.
 */
package io.mimi.music.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;

import java.util.ArrayList;

public class UIUtils {
    private static final String TAG = UIUtils.class.getSimpleName();

    private static final float MIN_ALPHA_BACKGROUND_UPPER = 0.3f;
    private static final float MAX_ALPHA_BACKGROUND_UPPER = 0.85f;

    private UIUtils() {
    }

    /**
     * Maps percentage 0..100 linearly onto an overlay opacity of 0.3..0.85, then inverts it into a
     * 0..255 alpha: 0 gives 255 - 77 = 178, 50 gives 255 - 147 = 108, 100 gives 255 - 217 = 38.
     * Values outside 0..100 are clamped, so 200 gives 0.
     */
    public static int calcAlpha(float percentage) {
        float layerPercentage = (MAX_ALPHA_BACKGROUND_UPPER - MIN_ALPHA_BACKGROUND_UPPER) * (percentage / 100f) +
                MIN_ALPHA_BACKGROUND_UPPER;
        int alpha  = 255 - Math.round(layerPercentage * 255);

        if (alpha < 0)
            alpha = 0;
        else if (alpha > 255)
            alpha = 255;

        return alpha;
    }

    @NonNull
    private static Point getDisplaySize(@NonNull Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();

        display.getSize(size);

        return size;
    }

    public static int getDisplayHeight(@NonNull Activity activity) {
        Point size = getDisplaySize(activity);
        return size.y;
    }

    public static int getDisplayWidth(@NonNull Activity activity) {
        Point size = getDisplaySize(activity);
        return size.x;
    }

    public static void setToolbarNavigationIconBackgroundColor(@NonNull Toolbar toolbar,
                                                               int colorRes) {
        View navigationIcon = getToolbarNavigationIcon(toolbar);
        if (navigationIcon != null) {
            navigationIcon.setBackgroundColor(
                    ContextCompat.getColor(toolbar.getContext(), colorRes));
        }
    }

    @Nullable
    private static View getToolbarNavigationIcon(@NonNull Toolbar toolbar) {
        // True when the toolbar has no description. A temporary "navigationIcon" description is
        // then set and cleared again afterwards.
        boolean noContentDescription = TextUtils.isEmpty(toolbar.getNavigationContentDescription());
        String contentDescription =
                !noContentDescription ? toolbar.getNavigationContentDescription().toString()
                        : "navigationIcon";
        toolbar.setNavigationContentDescription(contentDescription);
        ArrayList<View> potentialViews = new ArrayList<View>();
        // Matching is by content description and only the first match is used; null is returned
        // when nothing matches, such as when the toolbar has no navigation icon.
        toolbar.findViewsWithText(potentialViews, contentDescription, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        View navIcon = null;
        if (potentialViews.size() > 0) {
            navIcon = potentialViews.get(0);
        }
        // Only a description set here is cleared, so a caller's own description is left as it was.
        if (noContentDescription) {
            toolbar.setNavigationContentDescription(null);
        }
        return navIcon;
    }

    public static Bitmap toGrayScale(Bitmap inputBitmap, float percent) {
        final int height = inputBitmap.getHeight();
        final Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(outputBitmap);
        final Paint paint = new Paint();
        final ColorMatrix colorMatrix = new ColorMatrix();
        // Saturation 0 is fully gray and 1 is unchanged, so percent 0 gives gray, 1/3 keeps the
        // original colors and 0.2 gives saturation 0.6; values above 1/3 oversaturate. The input
        // is only read; the result is a new ARGB_8888 bitmap of the same size.
        colorMatrix.setSaturation(3 * percent);
        final ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        canvas.drawBitmap(inputBitmap, 0, 0, paint);
        return outputBitmap;
    }
}
