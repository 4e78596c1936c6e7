package velroren.cryptograms.contracts;

import velroren.cryptograms.volume.VolumeItem;

/**
 * Receives volumes one at a time, then changes of loading or error state.
 */
public interface VolumeListView {
    void addVolume(VolumeItem volumeItem);
    void hideLoading();
    void showError();
    void updateVolume(VolumeItem volumeItem);
}
