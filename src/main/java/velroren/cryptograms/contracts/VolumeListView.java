package velroren.cryptograms.contracts;

import velroren.cryptograms.volume.VolumeItem;

/**
 * Receives taps on a volume row: its count badge, the row itself, the unlimited row and its info
 * button.
 */
public interface VolumeListView {
    void onCountClicked(VolumeItem volumeItem);
    void onUnlimitedInfoClicked();
    void onUnlimitedSelected();
    void onVolumeSelected(VolumeItem volumeItem);
}
