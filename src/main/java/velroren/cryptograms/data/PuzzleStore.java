/*
 * Common contract of both puzzle stores: wipe every state, or list them.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.data.models.PuzzleState;

import java.util.List;

public interface PuzzleStore {

    void clear();

    List<PuzzleState> getAllPuzzles();
}
