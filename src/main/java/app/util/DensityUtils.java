package app.util;

import android.content.Context;

/**
 * dp to pixel conversion for a given context.
 */
public final class DensityUtils {

    private DensityUtils() {
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
