/*
 * Answers quote and volume queries against a Realm holding volumes, categories and quotes, and
 * chooses the next puzzle to play. A quote counts as solved when the RealmPuzzleStore has a state
 * for its id, and a volume counts as owned when the VolumeStateStore has its row.
 * findUnresolvedQuote is the entry point. Volume 0 draws a random quote that no volume contains,
 * and any other id scans that volume first, then the other purchased volumes. The volume list is
 * queried once and kept for the life of the instance.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.App;
import velroren.cryptograms.data.models.QCategory;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.utils.QuoteOrder;
import velroren.cryptograms.utils.RealmManager;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;

import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuoteRepository implements QuoteSource {
    private final Realm realm;

    private final RealmPuzzleStore puzzleStore;
    private final VolumeStateStore volumeStateStore;
    /**
     * Null until the first getVolumes call fills it.
     */
    private RealmResults<Volume> cachedVolumes;

    public QuoteRepository(Realm realm,
                           RealmPuzzleStore puzzleStore,
                           VolumeStateStore volumeStateStore) {
        this.puzzleStore = puzzleStore;
        this.volumeStateStore = volumeStateStore;
        // When realm.isClosed() is true, the given instance is replaced with one for
        // RealmManager.getVolumeRealm(). The stores passed in are kept as given.
        this.realm = realm.isClosed() ? Realm.getInstance(RealmManager.getVolumeRealm()) : realm;
    }

    @Nullable
    private UnresolvedQuote findUnresolvedQuoteIn(Volume volume) {
        // Quotes come out category by category in the volume's category order, then are visited in
        // the order given by the puzzle-order preference.
        List<Quote> quotes = getVolumeQuotes(volume);
        for (Quote quote : QuoteOrder.sortQuotes(quotes,
                PuzzlePreferences.getPuzzleOrder(App.getAppContext()))) {
            if (puzzleStore.getPuzzle(quote.getId()) != null) {
                continue;
            }
            // A quote without a category is passed over, not returned.
            QCategory category = getCategoryForQuote(quote.getId());
            if (category != null) {
                // The result records the volume, the quote, the category's index in this volume's
                // categories and the quote's index in the quotes list.
                return new UnresolvedQuote(volume.getId(), quote.getId(),
                        volume.getCategories().indexOf(category),
                        quotes.indexOf(quote));
            }
        }
        return null;
    }

    private UnresolvedQuote findRandomUnresolvedQuote() {
        RealmQuery<Quote> query;
        // Modes 1 to 3 limit the pool to that difficulty value; mode 0 and any other value use
        // every quote.
        switch (PuzzlePreferences.getUnlimitedPuzzlesMode(App.getAppContext())) {
            case 1:
                query = realm.where(Quote.class);
                query.equalTo("difficulty", 1);
                break;
            case 2:
                query = realm.where(Quote.class);
                query.equalTo("difficulty", 2);
                break;
            case 3:
                query = realm.where(Quote.class);
                query.equalTo("difficulty", 3);
                break;
            case 0:
            default:
                query = realm.where(Quote.class);
        }
        RealmResults<Quote> quotes = query.findAll();

        // Shuffling a separate index list randomises the visiting order without touching the query
        // results; with 5 matches, the indices 0 to 4 are shuffled and read in that order.
        List<Integer> indices = new ArrayList<>();
        for (int i = 0; i < quotes.size(); i++) {
            indices.add(i);
        }
        Collections.shuffle(indices);

        for (int i : indices) {
            Quote quote = quotes.get(i);
            // Only quotes that belong to no volume and have no stored state qualify; when every
            // candidate fails, the result is null.
            if (!hasQuoteInVolume(quote.getId())
                    && puzzleStore.getPuzzle(quote.getId()) == null) {
                return new UnresolvedQuote(quote.getId());
            }
        }
        return null;
    }

    @Nullable
    public QCategory getCategoryForQuote(int quoteId) {
        RealmQuery<QCategory> query = realm.where(QCategory.class);
        // The link query matches a category whose quotes list contains the id; when several do,
        // findFirst returns one of them.
        query.equalTo("quotes.quoteId", quoteId);
        return query.findFirst();
    }

    @NonNull
    public List<String> getIapKeys() {
        List<String> iapKeys = new ArrayList<>();
        for (Volume volume : getVolumes()) {
            if (!TextUtils.isEmpty(volume.getIapKey())) {
                iapKeys.add(volume.getIapKey());
            }
        }
        return iapKeys;
    }

    @NonNull
    public List<Quote> getVolumeQuotes(@NonNull Volume volume) {
        // Fails fast on a null volume before the loop reads its categories.
        $Gson$Preconditions.checkNotNull(volume);
        List<Quote> volumeQuotes = new ArrayList<>();
        for (QCategory category : volume.getCategories()) {
            volumeQuotes.addAll(category.getQuotes());
        }
        return volumeQuotes;
    }

    public int getExcessQuoteCount() {
        // Total quotes minus 1000: 1,250 stored quotes give 250, and fewer than 1000 give a
        // negative number.
        return realm.where(Quote.class).findAll().size() - 1000;
    }

    @Nullable
    public UnresolvedQuote findUnresolvedQuote(int currentVolume) {
        if (currentVolume == 0) {
            return findRandomUnresolvedQuote();
        }

        Volume selectedVolume = getVolume(currentVolume);
        UnresolvedQuote unresolvedQuote = findUnresolvedQuoteIn(selectedVolume);
        if (unresolvedQuote != null) {
            return unresolvedQuote;
        }

        // The fallback scan follows getVolumes order and skips the volume already tried, so a
        // finished selection moves on to the next purchased volume with a quote left.
        for (Volume volume : getVolumes()) {
            if (volumeStateStore.isVolumePurchased(volume.getId())
                    && currentVolume != volume.getId()) {
                unresolvedQuote = findUnresolvedQuoteIn(volume);
                if (unresolvedQuote != null) {
                    return unresolvedQuote;
                }
            }
        }
        return null;
    }

    @Nullable
    public Quote getQuote(int quoteId) {
        RealmQuery<Quote> query = realm.where(Quote.class);
        query.equalTo("quoteId", quoteId);
        return query.findFirst();
    }

    @NonNull
    public List<Volume> getVolumes() {
        // Only the first call queries; later calls hand back the same results object.
        if (cachedVolumes == null) {
            cachedVolumes = realm.where(Volume.class).findAll();
        }
        return cachedVolumes;
    }

    @NonNull
    public Volume getVolume(int volumeId) {
        RealmQuery<Volume> query = realm.where(Volume.class);
        query.equalTo("volumeId", volumeId);
        Volume volume = query.findFirst();
        // An id with no match falls back to the volume with id 1.
        if (volume == null) {
            query = realm.where(Volume.class);
            query.equalTo("volumeId", 1);
            volume = query.findFirst();
        }
        return volume;
    }

    /**
     * True when the puzzle store holds a state for the quote.
     */
    public boolean isSolved(int quoteId) {
        return puzzleStore.getPuzzle(quoteId) != null;
    }

    public boolean isRealmInvalid() {
        return realm == null || realm.isClosed();
    }

    public boolean hasQuoteInVolume(int quoteId) {
        RealmQuery<Volume> query = realm.where(Volume.class);
        // The path runs from volume to categories to quotes, so a quote counts if any category of
        // any volume lists it.
        query.equalTo("categories.quotes.quoteId", quoteId);
        return query.findFirst() != null;
    }
}
