package velroren.cryptograms.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.google.gson.Gson;

public final class CanvasUtils {

    private static final Gson GSON = new Gson();

    private CanvasUtils() {
    }

    /**
     * The size in pixels of text of the given sp on this display.
     */
    public static int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                Resources.getSystem().getDisplayMetrics());
    }

    /**
     * The height of the glyph above the baseline with the paint's current typeface and size, as a
     * positive number.
     */
    public static int measureAscent(char c, Paint paint) {
        Rect bounds = new Rect();
        paint.getTextBounds(String.valueOf(c), 0, 1, bounds);
        return -bounds.top;
    }

    /**
     * Scales the bitmap to the given height, keeping its aspect ratio.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        int width = Math.max(1, Math.round((float) bitmap.getWidth() * size / bitmap.getHeight()));
        return Bitmap.createScaledBitmap(bitmap, width, size, true);
    }

    public static Gson getGson() {
        return GSON;
    }
}
