package velroren.cryptograms.presentation.models;

/**
 * The current puzzle, kept as JSON in the preferences. Volume 0 means a quote outside the volumes.
 */
public class UnresolvedQuote {
    private int volumeId;
    private int quoteId;
    private int categoryIndex;
    private int indexInVolume;

    public UnresolvedQuote(int quoteId) {
        this(0, quoteId, 0, 0);
    }

    public UnresolvedQuote(int volumeId, int quoteId, int categoryIndex, int indexInVolume) {
        this.volumeId = volumeId;
        this.quoteId = quoteId;
        this.categoryIndex = categoryIndex;
        this.indexInVolume = indexInVolume;
    }

    public int getVolumeId() {
        return volumeId;
    }

    public int getQuoteId() {
        return quoteId;
    }

    public int getCategoryIndex() {
        return categoryIndex;
    }
}
