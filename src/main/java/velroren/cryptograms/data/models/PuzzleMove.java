package velroren.cryptograms.data.models;

/**
 * One entry of the puzzle's undo list: the letter put at a cell index, ' ' for a deletion.
 */
public class PuzzleMove {
    private final int index;
    private final char letter;

    public PuzzleMove(int index, char letter) {
        this.index = index;
        this.letter = letter;
    }

    public int getIndex() {
        return index;
    }

    public char getLetter() {
        return letter;
    }
}
