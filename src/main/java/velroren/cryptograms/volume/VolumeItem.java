/*
 * Row model for the volume list: the constructor takes the volume, its quote count, its progress
 * figures and two flags, and the getters hand them back unchanged.
 */
package velroren.cryptograms.volume;

import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.VolumeInfo;

/**
 * Pairs a volume with its number of quotes and progress info. Selection is the only state that can
 * change after construction.
 */
public class VolumeItem {
    private final Volume volume;
    private final int quoteCount;
    private final VolumeInfo volumeInfo;
    private final boolean available;
    private boolean selected;

    public VolumeItem(Volume volume, int quoteCount, VolumeInfo volumeInfo,
                      boolean available, boolean selected) {
        this.volume = volume;
        this.quoteCount = quoteCount;
        this.volumeInfo = volumeInfo;
        this.available = available;
        this.selected = selected;
    }

    public int getQuoteCount() {
        return quoteCount;
    }

    /**
     * Only this item's flag changes; clearing the flag on other items is left to whoever holds the
     * list.
     */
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
