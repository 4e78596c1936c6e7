package velroren.cryptograms.contracts;

import velroren.cryptograms.data.QuoteRepository;
import velroren.cryptograms.data.RealmPuzzleStore;
import velroren.cryptograms.data.models.Volume;

import java.util.List;

/**
 * Exposes the selected volume id, plus the volume list and the stores behind it.
 */
public interface VolumeScreen {
    void selectVolume(int volumeId);

    RealmPuzzleStore getPuzzleStore();

    int getSelectedVolume();

    List<Volume> getVolumes();

    QuoteRepository getQuoteRepository();
}
