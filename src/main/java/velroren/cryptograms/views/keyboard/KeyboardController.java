/*
 * Connects a KeyboardViewCustom to a key-scaled ScalableKeyboard built from the keyboard layout,
 * and keeps each key's pressed flag, which the view uses to colour labels. setup must be called
 * before any other method, since each of them reads keyboardView. onPress marks a letter key
 * pressed and passes it to the listener. Nothing clears the flag on release, so the key stays
 * pressed until releaseKey or releaseAllKeys is called.
 */
package velroren.cryptograms.views.keyboard;

import velroren.cryptograms.R;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.Keyboard.Key;
import android.inputmethodservice.KeyboardView;

import java.util.List;

public class KeyboardController implements KeyboardView.OnKeyboardActionListener {

    private KeyboardViewCustom keyboardView;
    private KeyPressListener keyPressListener;
    private Key setKeyPressed(int keyCode, boolean isPressed) {
        // Sets the flag on the first key whose primary code matches and returns it, or returns
        // null when no key matches.
        for (Key key : keyboardView.getKeyboard().getKeys()) {
            if (key.codes[0] == keyCode) {
                key.pressed = isPressed;
                return key;
            }
        }
        return null;
    }

    public void releaseAllKeys() {
        for (Key key : keyboardView.getKeyboard().getKeys()) {
            key.pressed = false;
        }
        keyboardView.invalidateAllKeys();
    }

    public void releaseKey(char ch) {
        for (Key key : keyboardView.getKeyboard().getKeys()) {
            // Space and delete are skipped because the view draws them as undo and backspace
            // icons. Other keys are matched, case-sensitively, by the first character of their
            // label, and only the first match is released and redrawn.
            if (key.codes[0] != ' ' && key.codes[0] != Keyboard.KEYCODE_DELETE) {
                if (key.label.charAt(0) == ch) {
                    key.pressed = false;
                    keyboardView.invalidateKey(keyboardView.getKeyboard().getKeys().indexOf(key));
                    break;
                }
            }
        }
    }

    public void setKeyboardVisibility(int visibility) {
        keyboardView.setVisibility(visibility);
    }

    public void setKeyPressListener(KeyPressListener listener) {
        keyPressListener = listener;
    }

    public void setup(Context context, KeyboardViewCustom keyboardView, double keyHeightCoefficient) {
        this.keyboardView = keyboardView;
        final ScalableKeyboard scaledKeyboard = new ScalableKeyboard(context, R.xml.keyboard);
        // Heights are scaled before setKeyboard, so the view receives the already scaled layout.
        scaledKeyboard.scaleKeys(keyHeightCoefficient);
        this.keyboardView.setKeyboard(scaledKeyboard);
        this.keyboardView.setPreviewEnabled(false);
        this.keyboardView.setOnKeyboardActionListener(this);
    }

    public void pressKeysByLabel(List<String> labels) {
        for (Key key : keyboardView.getKeyboard().getKeys()) {
            // Keys whose whole label is in the list are marked pressed; keys without a label are
            // skipped, and keys already pressed are left as they are.
            if (key.label != null && labels.contains(key.label.toString())) {
                key.pressed = true;
            }
        }
        keyboardView.invalidateAllKeys();
    }

    @Override
    public void onPress(int primaryCode) {
        // Undo and backspace keys never stay pressed
        final Key key = setKeyPressed(primaryCode, primaryCode != ' ' && primaryCode != Keyboard.KEYCODE_DELETE);

        if (keyPressListener != null && key != null) {
            keyPressListener.onKeyPressed(key);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    @Override
    public void onRelease(int primaryCode) {

    }

    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }

    public interface KeyPressListener {
        void onKeyPressed(Key key);
    }
}
