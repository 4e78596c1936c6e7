/*
 * Draws every key of a KeyboardView itself instead of calling the default drawing. Each key gets a
 * state-aware background, with a separate selector for the space and delete keys, which are given
 * undo and backspace icons. Keys without a label show their icon scaled to half the key height.
 * Labelled keys show their text at half the key height, white when pressed and black otherwise.
 */
package velroren.cryptograms.views.keyboard;

import velroren.cryptograms.R;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

public class KeyboardViewCustom extends KeyboardView {
    Drawable undoBackBackground, keyBackground, undoIcon, backspaceIcon;
    Paint textPaint;

    public KeyboardViewCustom(Context context, AttributeSet attrs) {
        super(context, attrs);

        undoBackBackground = ContextCompat.getDrawable(getContext(), R.drawable.keyboard_key_undo_back_background_selector);
        keyBackground = ContextCompat.getDrawable(getContext(), R.drawable.keyboard_key_background_selector);
        undoIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_undo);
        backspaceIcon = ContextCompat.getDrawable(getContext(), R.drawable.ic_backspace);
        textPaint = new Paint();
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    private void drawKey(Canvas canvas, Keyboard.Key key, Drawable background) {
        final int x = key.x;
        final int y = key.y;
        // The key's current drawable state lets the selector pick the pressed or normal look.
        background.setState(key.getCurrentDrawableState());
        background.setBounds(x, y, x + key.width, y + key.height);
        background.draw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        for (Keyboard.Key key : getKeyboard().getKeys()) {
            // The space key acts as undo, delete as backspace
            if (key.codes[0] == ' ' || key.codes[0] == Keyboard.KEYCODE_DELETE) {
                drawKey(canvas, key, undoBackBackground);
                key.icon = key.codes[0] == ' ' ? undoIcon : backspaceIcon;
            } else {
                drawKey(canvas, key, keyBackground);
            }

            textPaint.setTextSize(key.height / 2f);
            textPaint.setColor(key.pressed ? Color.WHITE : Color.BLACK);

            if (key.label == null) {
                // Icon is scaled to half the key height and centred in the key
                final Drawable icon = key.icon;
                final int iconWidth = icon.getIntrinsicWidth();
                final int iconHeight = icon.getIntrinsicHeight();
                final int x = key.x;
                final int y = key.y;
                final int bottom = y + (key.height / 2) + ((key.height - (key.height / 2)) / 2);
                // Icon width keeps the aspect ratio at a target height of half the key: a 24 by 24
                // icon in a 100-pixel key becomes 50 wide and spans y + 25 to y + 75.
                final int width = (int) (iconWidth / ((float) iconHeight / (key.height / 2)));
                final int left = x + (key.width - width) / 2;
                final int top = y + ((key.height - (key.height / 2)) / 2);
                icon.setBounds(left, top, left + width, bottom);
                icon.draw(canvas);
            } else {
                final int x = key.x + key.width / 2;
                // The paint's CENTER alignment centres the text horizontally, and its baseline
                // sits at 70 percent of the key height.
                final int y = key.y + (int) (key.height * 0.7);
                canvas.drawText(key.label.toString(), x, y, textPaint);
            }
        }
    }
}
