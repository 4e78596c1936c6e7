/*
 * Draws a horizontal rating bar. A primary-coloured segment grows from the right edge in
 * proportion to percent, and the rest of the width is drawn in the casual line colour. A fixed
 * divider marks the midpoint, and a star bitmap sits where the two segments meet. setRating sets
 * percent at once, while animateRating sweeps it from 100 down to the target with an overshoot.
 * onMeasure sets the inner width, height, margin and star size that onDraw relies on, so drawing
 * only matches the view after a measure pass.
 */
package velroren.cryptograms.views;

import velroren.cryptograms.R;
import velroren.cryptograms.utils.CanvasUtils;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

public class RatingView extends View {

    private final int casualLineColor = ContextCompat.getColor(getContext(), R.color.casual_line_text_color);
    private final int primaryColor = ContextCompat.getColor(getContext(), R.color.primary_color);
    private final int strokeHeight = getResources().getDimensionPixelSize(R.dimen.rating_view_stroke_height);
    private final int dividerHeight = getResources().getDimensionPixelSize(R.dimen.rating_view_divider_height);
    /**
     * Starts at 100, so the bar is fully primary-coloured until a rating is set.
     */
    float percent = 100;
    private Paint paint;
    private Bitmap starBitmap;
    private int width;
    private int height;
    private int margin;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RatingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Renders the drawable at its intrinsic size into a new ARGB_8888 bitmap; Bitmap.createBitmap
     * throws if either intrinsic dimension is zero or negative.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap drawableToBitmap(Drawable d) {
        Bitmap bmp = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bmp;
    }

    private void init(Context context) {
        paint = new Paint();
        final Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_star);
        if (drawable != null) {
            starBitmap = drawableToBitmap(drawable);
        }
    }

    public void setRating(long opponentScore, long myScore) {
        // Equal scores give 50, the divider. For example, myScore 30 and opponentScore 20 give 75.
        // The value exceeds 100 when myScore is more than twice opponentScore. Without an opponent
        // score the bar stays full.
        percent = opponentScore == 0 ? 100 : (100f * myScore) / (opponentScore * 2L);
        invalidate();
    }

    public void animateRating(long opponentScore, long myScore) {
        percent = opponentScore == 0 ? 100 : (100f * myScore) / (opponentScore * 2L);
        // The animator counts in tenths of a percent, from 1000 (a full bar) to ten times the
        // target; a target of 75 runs from 1000 to 750.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1000f, percent * 10);
        valueAnimator.setDuration(2500);
        // Overshoot tension is a tenth of the target, capped at 3: a target of 20 gives 2, and a
        // target of 75 gives 3.
        final float overshootTension = percent / 10 > 3 ? 3 : percent / 10;
        valueAnimator.setInterpolator(new OvershootInterpolator(overshootTension));
        valueAnimator.addUpdateListener(update -> {
            final Float value = (Float) update.getAnimatedValue();
            // An overshoot past zero would give a negative length, so non-positive values leave
            // percent at its last value and only trigger a redraw.
            if (value > 0) {
                percent = value / 10;
            }
            invalidate();
        });
        valueAnimator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setColor(casualLineColor);
        paint.setStrokeWidth(strokeHeight);
        // Length of the casual segment, drawn from the left margin: with width 400 and percent 75
        // it is 100.
        float s = width - (width / 100F) * percent;
        canvas.drawLine(margin, height / 2F, s + margin, height / 2F, paint);

        paint.setColor(primaryColor);
        paint.setStrokeWidth(strokeHeight);
        s = (width / 100F) * percent;
        // Keep the star inside the view when the rating overflows
        if (s > width) s = width - (starBitmap.getHeight() / 2);
        // The primary segment runs from the boundary to the right margin, so at percent 75 and
        // width 400 it covers the right 300 pixels.
        canvas.drawLine(margin + width - s, height / 2F, width + margin, height / 2F, paint);

        paint.setColor(primaryColor);
        paint.setStrokeWidth(strokeHeight);
        canvas.drawLine(width / 2 + margin, height / 2 - dividerHeight / 2,
                width / 2 + margin, height / 2 + dividerHeight / 2, paint);

        if (starBitmap != null) {
            // The star is centred horizontally on the segment boundary, using half its height as
            // the half-width, and its top is raised by about 0.59 of its height above the bar's
            // centre line.
            canvas.drawBitmap(starBitmap,
                    width - s - (starBitmap.getHeight() / 2F) + margin,
                    (height / 2F) - (int) (starBitmap.getHeight() / 1.7), null);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        margin = getResources().getDimensionPixelSize(R.dimen.congratulation_internal_margin);
        // The drawable span excludes a margin on each side: the measured width minus twice the
        // margin.
        width = MeasureSpec.getSize(widthMeasureSpec) - margin * 2;
        height = MeasureSpec.getSize(heightMeasureSpec);
        if (starBitmap != null) {
            starBitmap = CanvasUtils.scaleBitmap(starBitmap, (int) (dividerHeight * 2.5));
        }
    }
}
