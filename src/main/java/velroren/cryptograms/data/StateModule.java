/*
 * Realm module grouping the state classes, puzzle states and volume states, into one schema.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.VolumeState;

import io.realm.annotations.RealmModule;

@RealmModule(classes = {
        PuzzleState.class,
        VolumeState.class
})
public final class StateModule {}
