/*
 * Static helpers read and write puzzle settings in one private SharedPreferences file chosen by
 * getPreferences. Each getter supplies its own default when its key is absent, and each setter
 * writes with apply(), which updates memory at once and saves to disk in the background. The
 * current puzzle is stored as a Gson JSON string and rebuilt on each read.
 */
package velroren.cryptograms.utils.preferences;

import velroren.cryptograms.R;
import velroren.cryptograms.presentation.models.UnresolvedQuote;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class PuzzlePreferences {
    /**
     * Frequencies are shown by default, since an unset key reads as true.
     */
    public static boolean getFrequenciesEnable(Context context) {
        return getPreferences(context).getBoolean("frequencies_enable", true);
    }

    public static float getPuzzleZoom(Context context) {
        return getPreferences(context).getFloat("pref_puzzle_zoom", 1.0f);
    }

    public static UnresolvedQuote getCurrentPuzzle(Context context) {
        // A null default lets a missing key return null before any JSON parsing is attempted.
        String json = getPreferences(context).getString("current_puzzle", null);
        if (json == null) {
            return null;
        }
        // Each call builds a new UnresolvedQuote from the stored JSON, so the caller gets a
        // different object from the one passed to setCurrentPuzzle.
        return new Gson().fromJson(json, UnresolvedQuote.class);
    }

    public static void setPuzzleZoom(Context context, float zoomLevel) {
        getPreferences(context).edit().putFloat("pref_puzzle_zoom", zoomLevel).apply();
    }

    public static void setCurrentPuzzle(Context context, UnresolvedQuote quote) {
        String json = null;
        if (quote != null) {
            json = new Gson().toJson(quote, UnresolvedQuote.class);
        }
        // A null quote stores a null string, which SharedPreferences treats as removing the key,
        // so getCurrentPuzzle then returns null.
        getPreferences(context).edit().putString("current_puzzle", json).apply();
    }

    public static void setFrequenciesEnable(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("frequencies_enable", enabled).apply();
    }

    public static boolean isPuzzleEnabled(Context context, int puzzleId) {
        // The key includes the id, so puzzleId 7 reads "pref_enable_puzzle_id_7". Any id without a
        // stored value counts as disabled.
        return getPreferences(context).getBoolean("pref_enable_puzzle_id_" + puzzleId, false);
    }

    public static int getCurrentVolume(Context context) {
        // Volume defaults to 1, not 0, when nothing has been stored yet.
        return getPreferences(context).getInt("current_volume", 1);
    }

    public static void setCurrentVolume(Context context, int volume) {
        getPreferences(context).edit().putInt("current_volume", volume).apply();
    }

    public static void setUnlimitedPuzzlesMode(Context context, int mode) {
        getPreferences(context).edit().putInt("unlimited_puzzles_mode", mode).apply();
    }

    public static int getUnlimitedPuzzlesMode(Context context) {
        return getPreferences(context).getInt("unlimited_puzzles_mode", 0);
    }

    public static void setReviewScreen(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("review_screen", enabled).apply();
    }

    public static boolean getReviewScreen(Context context) {
        return getPreferences(context).getBoolean("review_screen", false);
    }

    public static int getPuzzleOrder(Context context) {
        return getPreferences(context).getInt("puzzle_order", 0);
    }

    public static void setPuzzleOrder(Context context, int orderMode) {
        getPreferences(context).edit().putInt("puzzle_order", orderMode).apply();
    }

    public static void setShowCategories(Context context, boolean enabled) {
        getPreferences(context).edit().putBoolean("show_categories", enabled).apply();
    }

    public static boolean getShowCategories(Context context) {
        return getPreferences(context).getBoolean("show_categories", true);
    }

    /**
     * The file name comes from the app_name string resource, so renaming or localizing it switches
     * to a different file, and values stored under the old name are no longer read.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
    }
}
