/*
 * Reads puzzle states kept as JSON strings in a private shared preferences file, one entry per
 * puzzle, each under a key made of a fixed prefix and the puzzle id. getPuzzle recognises three
 * stored shapes, falls back to a default state when parsing throws, and converts the result into a
 * PuzzleState. getAllPuzzles runs every prefixed key through getPuzzle, while clear and remove
 * delete entries. Every method fetches the preferences afresh from the application context instead
 * of holding them.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.App;
import velroren.cryptograms.data.models.DeprecatedPuzzleState;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.utils.CanvasUtils;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntRange;
import androidx.annotation.Nullable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PreferencePuzzleStore implements PuzzleStore {

    private static final String PUZZLE_STATE_PREFIX = "pref_puzzle_id_";
    private SharedPreferences getPrefs() {
        return App.getAppContext().getSharedPreferences("Cryptograms", Context.MODE_PRIVATE);
    }

    /**
     * For puzzle id 42 the key is the prefix followed by 42; getAllPuzzles reverses this by
     * stripping the prefix and parsing the rest as an int.
     */
    private String getKey(@IntRange(from = 1, to = 100000) int puzzleId) {
        return PUZZLE_STATE_PREFIX + puzzleId;
    }

    @Override
    public void clear() {
        // Only keys with the puzzle prefix are removed, so other values in the same file stay;
        // each removal is applied as its own edit.
        Map<String, ?> allPrefs = getPrefs().getAll();
        for (String key : allPrefs.keySet()) {
            if (key.startsWith(PUZZLE_STATE_PREFIX)) {
                getPrefs().edit().remove(key).apply();
            }
        }
    }

    public void remove(@IntRange(from = 1, to = 100000) int puzzleId) {
        getPrefs().edit().remove(getKey(puzzleId)).apply();
    }

    @Nullable
    public PuzzleState getPuzzle(@IntRange(from = 1, to = 100000) int puzzleId) {
        String key = getKey(puzzleId);
        if (!getPrefs().contains(key)) {
            return null;
        }
        String puzzleJson = getPrefs().getString(key, null);
        if (puzzleJson == null) {
            return null;
        }
        DeprecatedPuzzleState theirState;
        try {
            // The format is chosen by substring test. Text containing hintsCount is mapped by Gson
            // straight onto the deprecated class, text containing a quoted a key is read field by
            // field, and anything else yields a state built from the id alone.
            if (puzzleJson.contains("hintsCount")) {
                theirState = CanvasUtils.getGson().fromJson(puzzleJson, DeprecatedPuzzleState.class);
            } else if (puzzleJson.contains("\"a\":")) {
                // Older format stored with single-letter keys
                JsonObject pastState = JsonParser.parseString(puzzleJson).getAsJsonObject();
                // Key b fills the second constructor argument, a the third and c the boolean,
                // while the last argument is the literal false.
                theirState = new DeprecatedPuzzleState(puzzleId, pastState.get("b").getAsInt(),
                        pastState.get("a").getAsInt(), pastState.get("c").getAsBoolean(), false);
            } else {
                theirState = new DeprecatedPuzzleState(puzzleId);
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key lands here, and the lookup continues with a default
            // state instead of failing.
            e.printStackTrace();
            theirState = new DeprecatedPuzzleState();
        }
        if (theirState.getPuzzleId() == 0) {
            theirState.setPuzzleId(puzzleId);
        }
        // A state with zero time is deleted from preferences, but this call still builds and
        // returns it; getAllPuzzles leaves it out through its seconds check.
        if (theirState.getTime() == 0) {
            remove(puzzleId);
        }
        PuzzleState ourState = new PuzzleState(puzzleId,
                theirState.getTime(), theirState.getHintsCount());
        // The stamp is in seconds, so 1,500 becomes a Date 1,500,000 milliseconds after the epoch;
        // zero or less leaves lastModified as the constructor set it.
        long whenCompleted = theirState.getWhenCompleted();
        if (whenCompleted > 0) {
            ourState.setLastModified(new Date(TimeUnit.SECONDS.toMillis(whenCompleted)));
        }
        return ourState;
    }

    /**
     * This implementation of {@link #getAllPuzzles()} skips stored states with no time taken.
     */
    @Override
    public List<PuzzleState> getAllPuzzles() {
        List<PuzzleState> allPuzzles = new ArrayList<>();
        Map<String, ?> allPrefs = getPrefs().getAll();
        for (String key : allPrefs.keySet()) {
            if (key.startsWith(PUZZLE_STATE_PREFIX)) {
                String puzzleIdString = key.replace(PUZZLE_STATE_PREFIX, "");
                PuzzleState puzzleState = getPuzzle(Integer.parseInt(puzzleIdString));
                if (puzzleState != null && puzzleState.getSecondsTaken() > 0) {
                    allPuzzles.add(puzzleState);
                }
            }
        }
        return allPuzzles;
    }
}
