package velroren.cryptograms.volume;

import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.VolumeInfo;

/**
 * Pairs a volume with its list position and progress info. Selection is the only state that can
 * change after construction.
 */
public class VolumeItem {
    private final Volume volume;
    private final int position;
    private final VolumeInfo volumeInfo;
    private final boolean available;
    private boolean selected;

    public VolumeItem(Volume volume, int position, VolumeInfo volumeInfo,
                      boolean available, boolean selected) {
        this.volume = volume;
        this.position = position;
        this.volumeInfo = volumeInfo;
        this.available = available;
        this.selected = selected;
    }

    public int getPosition() {
        return position;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Volume getVolume() {
        return volume;
    }

    public VolumeInfo getVolumeInfo() {
        return volumeInfo;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isAvailable() {
        return available;
    }
}
