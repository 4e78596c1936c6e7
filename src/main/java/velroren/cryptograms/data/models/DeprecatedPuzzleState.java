/*
 * Plain, non-Realm record of one puzzle's id, hint count, time and completion moment; after
 * construction only the puzzle id can be changed.
 */
package velroren.cryptograms.data.models;

import androidx.annotation.IntRange;

public class DeprecatedPuzzleState {

    private int puzzleId;
    private int hintsCount;
    private int time;
    private long whenCompleted;

    public DeprecatedPuzzleState() {
    }

    public DeprecatedPuzzleState(int puzzleId) {
        this.puzzleId = puzzleId;
    }

    /**
     * Stores id, time and hints; whenCompleted is assigned by no constructor, so it reads as 0.
     */
    public DeprecatedPuzzleState(int puzzleId, int time, int hintsCount, boolean modeAnalytics, boolean modeMoveOn) {
        this.puzzleId = puzzleId;
        this.time = time;
        this.hintsCount = hintsCount;
    }

    public int getPuzzleId() {
        return puzzleId;
    }

    /**
     * IntRange is only a lint annotation, so values outside 1 to 100000 are still stored.
     */
    public void setPuzzleId(@IntRange(from = 1, to = 100000) int puzzleId) {
        this.puzzleId = puzzleId;
    }

    public int getHintsCount() {
        return hintsCount;
    }

    public int getTime() {
        return time;
    }

    public long getWhenCompleted() {
        return whenCompleted;
    }
}
