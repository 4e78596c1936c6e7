/*
 * Holds a volume's progress counts, fixed at construction, next to a store price that is filled in
 * later.
 */
package velroren.cryptograms.presentation.models;

/**
 * Progress counts of a volume, and its store price once the inventory has loaded.
 */
public class VolumeInfo {
    private final int count;
    private final int checkmarkCount;
    private final int trophyCount;
    /**
     * Mutable and null until setPrice is called, so callers must expect no price before the
     * inventory arrives.
     */
    private String price;

    public VolumeInfo(int count, int checkmarkCount, int trophyCount) {
        this.count = count;
        this.checkmarkCount = checkmarkCount;
        this.trophyCount = trophyCount;
    }

    public int getCount() {
        return count;
    }

    public int getCheckmarkCount() {
        return checkmarkCount;
    }

    public int getTrophyCount() {
        return trophyCount;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
