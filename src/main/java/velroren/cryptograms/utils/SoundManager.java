package velroren.cryptograms.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * The app's sound manager: the sound setting and the puzzle's short tones, played on the music
 * stream.
 */
public class SoundManager {
    private static final String PREFS_NAME = "sound_settings";
    private static final String KEY_SOUND_ENABLED = "sound_enabled";
    private static final int STREAM = AudioManager.STREAM_MUSIC;
    private static final int TONE_MILLIS = 120;

    private ToneGenerator toneGenerator;

    public boolean isSoundEnabled(Context context) {
        return getPreferences(context).getBoolean(KEY_SOUND_ENABLED, true);
    }

    public void setSoundEnabled(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean(KEY_SOUND_ENABLED, enabled).apply();
    }

    /**
     * Makes the volume keys set the volume of the stream the sounds play on.
     */
    public void setupActivity(Activity activity) {
        activity.setVolumeControlStream(STREAM);
    }

    /**
     * Plays the tone of a puzzle event when sound is enabled: 0 delete, 1 letter typed, 2 undo,
     * 3 board full but wrong, 4 cell selected, 6 solved. Other ids play nothing.
     */
    public void play(Context context, int soundId) {
        if (!isSoundEnabled(context)) {
            return;
        }
        int tone;
        switch (soundId) {
            case 0:
                tone = ToneGenerator.TONE_PROP_NACK;
                break;
            case 1:
                tone = ToneGenerator.TONE_PROP_BEEP;
                break;
            case 2:
                tone = ToneGenerator.TONE_PROP_PROMPT;
                break;
            case 3:
                tone = ToneGenerator.TONE_SUP_ERROR;
                break;
            case 4:
                tone = ToneGenerator.TONE_PROP_BEEP2;
                break;
            case 6:
                tone = ToneGenerator.TONE_PROP_ACK;
                break;
            default:
                return;
        }
        if (toneGenerator == null) {
            toneGenerator = new ToneGenerator(STREAM, ToneGenerator.MAX_VOLUME / 2);
        }
        toneGenerator.startTone(tone, TONE_MILLIS);
    }

    private SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
