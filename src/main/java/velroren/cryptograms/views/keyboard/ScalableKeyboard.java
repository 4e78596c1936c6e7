/*
 * Keyboard whose key heights and vertical positions can be stretched by a factor after loading.
 */
package velroren.cryptograms.views.keyboard;

import android.content.Context;
import android.inputmethodservice.Keyboard;

public class ScalableKeyboard extends Keyboard {

    public ScalableKeyboard(Context context, int xmlLayoutResId) {
        super(context, xmlLayoutResId);
    }

    public void scaleKeys(double scale) {
        int height = 0;
        for (Key key : getKeys()) {
            // Truncates to whole pixels: a key 60 high at y 120, scaled by 1.5, becomes 90 high at
            // y 180.
            key.height = (int) (key.height * scale);
            key.y = (int) (key.y * scale);
            height = key.height;
        }
        setKeyHeight(height);
        // Forces the keyboard to recompute its proximity grid
        getNearestKeys(0, 0);
    }

    // The keyboard layout has three rows
    @Override
    public int getHeight() {
        return getKeyHeight() * 3;
    }
}
