/*
 * Shows five stars in a horizontal row and pulses them one after another in an endless loop that
 * each constructor starts at once. Every star has its own short scale animation. That animation's
 * end listener starts the next star, and after the fifth star the chain waits two seconds before
 * starting again from the first.
 */
package velroren.cryptograms.views;

import velroren.cryptograms.R;
import velroren.cryptograms.utils.UiThread;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public final class ReviewStarsView extends LinearLayout {

    final ImageView[] stars = new ImageView[5];

    public ReviewStarsView(Context context) {
        super(context);
        setupStars(context);
    }

    public ReviewStarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupStars(context);
    }

    public ReviewStarsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupStars(context);
    }

    @NonNull
    private ImageView createStar(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.drawable.ic_star_review_prompt);
        // MATCH_PARENT width with weight 1 splits the row's width equally among the five stars.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        imageView.setLayoutParams(params);
        return imageView;
    }

    private void setupStars(Context context) {
        setOrientation(HORIZONTAL);
        for (int i = 0; i < stars.length; i++) {
            stars[i] = createStar(context);
            addView(stars[i], i);
        }
        animateStars();
    }

    public void animateStars() {
        Map<ImageView, ScaleAnimation> animations = new HashMap<>();

        for (int i = 0; i < stars.length; i++) {
            final ImageView imageView = stars[i];

            // Grows the star from 1 to 1.2 times its size around its centre over 50 ms; with
            // fill-after left off, the star returns to normal size when the animation ends.
            final ScaleAnimation scaleUp = new ScaleAnimation(1, 1.2F, 1, 1.2F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
            scaleUp.setDuration(50);

            // End listeners look up the next star's animation here, so the chain is started only
            // after this loop has filled the map for all five stars.
            animations.put(imageView, scaleUp);
            final int starIndex = i;

            scaleUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Chain to the next star; pause before restarting from the first one
                    int next = starIndex + 1;
                    if (next == stars.length) next = 0;
                    final int finalNext = next;
                    // The next star starts with no delay, except on wrap-around: after star 4
                    // ends, next becomes 5, resets to 0, and the first star starts after 2000 ms.
                    UiThread.postDelayed(() -> {
                        stars[finalNext].startAnimation(animations.get(stars[finalNext]));
                    }, finalNext == 0 ? 2000L : 0L);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        stars[0].startAnimation(animations.get(stars[0]));
    }
}
