package velroren.cryptograms.presentation.models;

import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;

/**
 * A quote with its saved state (null when never played), as one row of the puzzle list.
 */
public class PuzzleListItem {
    private final Quote quote;
    private final PuzzleState puzzleState;

    public PuzzleListItem(Quote quote, PuzzleState puzzleState) {
        this.quote = quote;
        this.puzzleState = puzzleState;
    }

    public Quote getQuote() {
        return quote;
    }

    public PuzzleState getPuzzleState() {
        return puzzleState;
    }
}
