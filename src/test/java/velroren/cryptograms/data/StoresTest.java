/*
 * Tests the data layer against the volume data shipped with the app. openStores opens a state
 * Realm shared by the puzzle store and the volume-state store, and a volume Realm from which
 * QuoteRepository reads quotes while consulting those two stores for solves and purchases. The
 * helpers save solved-puzzle records with a chosen volume, speed, hint count and date, record
 * purchases, and collect callback outcomes in callbacks. The tests cover volume loading, picking
 * the next unsolved quote by volume, purchase and order, per-volume counts, weekly stats, and
 * QuoteOrder's sorting.
 */
package velroren.cryptograms.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.Gson;

import io.realm.Realm;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.presentation.models.VolumeInfo;
import velroren.cryptograms.utils.QuoteOrder;
import velroren.cryptograms.utils.RealmManager;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private RealmPuzzleStore puzzles;
    private VolumeStateStore volumeStates;
    private QuoteRepository quotes;
    /**
     * Collects "ok" or "error" from each RepositoryCallback in call order, so a test can count how
     * many callbacks fired.
     */
    private final List<String> callbacks = new ArrayList<>();

    @Before
    public void openStores() {
        // Both stores share this Realm, so solves and purchases saved through one are visible to
        // the repository built below.
        Realm realm = Realm.getInstance(RealmManager.getStateRealm());
        puzzles = Repositories.createPuzzleStore(realm);
        volumeStates = new VolumeStateStore(realm);
        quotes = new QuoteRepository(Realm.getInstance(RealmManager.getVolumeRealm()), puzzles, volumeStates);
    }

    // Shipped data: volumes 1, 2, 3 with titles and difficulties 1..3 each, and quotes in no volume.
    @Test
    public void shippedVolumesLoad() {
        List<Volume> volumes = quotes.getVolumes();
        assertEquals(3, volumes.size());
        for (int i = 0; i < 3; i++) {
            Volume volume = volumes.get(i);
            assertEquals(i + 1, volume.getId());
            assertFalse(volume.getTitle().isEmpty());
            Set<Integer> difficulties = new HashSet<>();
            for (Quote quote : quotes.getVolumeQuotes(volume)) difficulties.add(quote.getDifficulty());
            assertEquals(new HashSet<>(Arrays.asList(1, 2, 3)), difficulties);
        }
        // Only two IAP keys are listed for three volumes, which fits volume 1 showing no buy
        // button on the list screen.
        assertEquals(Arrays.asList("cryptov2", "cryptov3"), quotes.getIapKeys());
        assertNotNull(quotes.getQuote(901));
        // Quote 901 exists but belongs to no volume, while 301 lies in volume 3.
        assertFalse(quotes.hasQuoteInVolume(901));
        assertTrue(quotes.hasQuoteInVolume(301));
    }

    // Unresolved search in a volume: skips solved quotes, gives category index and index in volume.
    @Test
    public void findsUnresolvedQuoteInVolume() {
        assertQuote(quotes.findUnresolvedQuote(2), 2, 201, 0, 0);
        solve(2, true, 0, new Date(), 201, 202, 203, 204, 205);
        // After 201 to 205 are solved, the search skips them and returns 206, at position 5 in the
        // volume with category index 1.
        assertQuote(quotes.findUnresolvedQuote(2), 2, 206, 1, 5);
        assertTrue(quotes.isSolved(205));
        assertFalse(quotes.isSolved(206));
    }

    // Across purchased volumes: an all-solved volume falls to the next purchased one, skipping unpurchased.
    @Test
    public void fallsToNextPurchasedVolume() {
        purchase(1);
        purchase(3);
        solve(1, true, 0, new Date(), 101, 102, 103, 104, 105, 106, 107, 108);
        // Volume 1 is fully solved, so the search moves on; it skips unpurchased volume 2 and
        // returns volume 3's first quote.
        assertQuote(quotes.findUnresolvedQuote(1), 3, 301, 0, 0);
        // Asking for volume 2 directly still returns its first quote, even though that volume is
        // not purchased.
        assertQuote(quotes.findUnresolvedQuote(2), 2, 201, 0, 0);
        solve(3, true, 0, new Date(), 301, 302, 303, 304, 305, 306, 307, 308);
        // With volumes 1 and 3 both solved, the search from volume 1 finds nothing, because volume
        // 2 is not a fallback.
        assertNull(quotes.findUnresolvedQuote(1));
    }

    // Unlimited (volume 0): random quotes in no volume, of the difficulty chosen.
    @Test
    public void unlimitedDrawsQuotesOutsideVolumes() {
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            UnresolvedQuote next = quotes.findUnresolvedQuote(0);
            assertEquals(0, next.getVolumeId());
            assertFalse(quotes.hasQuoteInVolume(next.getQuoteId()));
            drawn.add(next.getQuoteId());
        }
        // Thirty draws must produce more than one distinct quote, which shows that unlimited mode
        // picks at random.
        assertTrue(drawn.size() > 1);
        PuzzlePreferences.setUnlimitedPuzzlesMode(context, 3);
        for (int i = 0; i < 10; i++) {
            Quote quote = quotes.getQuote(quotes.findUnresolvedQuote(0).getQuoteId());
            assertEquals(3, quote.getDifficulty());
            assertTrue(quote.getId() > 900);
        }
        solve(0, true, 0, new Date(), 905, 906);
        // Solving 905 and 906 exhausts the difficulty 3 quotes outside volumes, so unlimited mode
        // then returns null.
        assertNull(quotes.findUnresolvedQuote(0));
        PuzzlePreferences.setUnlimitedPuzzlesMode(context, 1);
        // Switching to difficulty 1 makes quotes available again, because the filter follows the
        // stored mode on every call.
        assertEquals(1, quotes.getQuote(quotes.findUnresolvedQuote(0).getQuoteId()).getDifficulty());
    }

    // Volume info (checkmarks vs trophies), deleteById and clearVolume.
    @Test
    public void volumeInfoDeleteAndClear() {
        solve(1, true, 0, new Date(), 101, 102);
        // Slow with hints, this solve counts as a checkmark, while 101 and 102 are fast and count
        // as trophies.
        solve(1, false, 2, new Date(), 103);
        solve(2, true, 0, new Date(), 201);
        VolumeInfo info = puzzles.getVolumeInfo(1);
        assertEquals(3, info.getCount());
        assertEquals(1, info.getCheckmarkCount());
        assertEquals(2, info.getTrophyCount());
        puzzles.deleteById(102);
        // Deleting an id that has no record, such as 999, is expected to leave the store unchanged
        // and not to throw.
        puzzles.deleteById(999);
        assertNull(puzzles.getPuzzle(102));
        assertEquals(1, puzzles.getVolumeInfo(1).getTrophyCount());
        assertEquals(3, puzzles.countPuzzles());
        // Clearing volume 1 removes only its records; volume 2's trophy survives, so one record
        // remains.
        puzzles.clearVolume(1);
        assertEquals(0, puzzles.getVolumeInfo(1).getCount());
        assertEquals(1, puzzles.getVolumeInfo(2).getTrophyCount());
        assertEquals(1, puzzles.countPuzzles());
    }

    // Stats week windows: this week, the week before, older.
    @Test
    public void statsCountByWeek() {
        // weekStart(0, 1) falls just after this week began and weekStart(0, -1) just before, which
        // puts 104 in last week; the -7 offsets put 105 in last week and 106 before it.
        solve(1, true, 0, weekStart(0, 1), 101);
        solve(1, false, 0, weekStart(0, 1), 102);
        solve(1, false, 3, weekStart(0, 1), 103);
        solve(1, true, 0, weekStart(0, -1), 104);
        solve(1, true, 0, weekStart(-7, 1), 105);
        solve(1, true, 0, weekStart(-7, -1), 106);
        // Fast solves are 101, 104, 105 and 106; "recent" covers only last week (104 and 105), and
        // unhinted solves exclude 103, which used 3 hints.
        assertEquals(4, puzzles.countFastSolves());
        assertEquals(1, puzzles.countFastThisWeek());
        assertEquals(2, puzzles.countRecentFastSolves());
        assertEquals(5, puzzles.countUnhinted());
        assertEquals(2, puzzles.countUnhintedThisWeek());
        assertEquals(2, puzzles.countRecentUnhinted());
    }

    // Purchase records: per volume, all, and clearing the all-record.
    @Test
    public void purchaseRecords() {
        purchase(2);
        assertEquals(Arrays.asList("ok"), callbacks);
        assertTrue(volumeStates.isVolumePurchased(2));
        assertFalse(volumeStates.isVolumePurchased(3));
        assertFalse(volumeStates.isAllPurchased());
        // purchaseAll adds the second "ok", delivered only after the main looper idles.
        volumeStates.purchaseAll(callback());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(volumeStates.isAllPurchased());
        // Clearing drops the all-volumes record but keeps the purchase of volume 2; a second clear
        // adds no callback.
        volumeStates.clearVolumeStates();
        assertFalse(volumeStates.isAllPurchased());
        assertTrue(volumeStates.isVolumePurchased(2));
        volumeStates.clearVolumeStates();
        assertEquals(Arrays.asList("ok", "ok"), callbacks);
    }

    // QuoteOrder modes through findUnresolvedQuote: listed, easiest first, hardest first, random.
    @Test
    public void puzzleOrderPicksNextQuote() {
        solve(2, true, 0, new Date(), 201, 202);
        // With 201 and 202 solved, listed order (mode 0) gives 203; modes 1 and 2 give 205 and 204
        // for the same volume.
        assertQuote(quotes.findUnresolvedQuote(2), 2, 203, 0, 2);
        PuzzlePreferences.setPuzzleOrder(context, 1);
        assertQuote(quotes.findUnresolvedQuote(2), 2, 205, 1, 4);
        PuzzlePreferences.setPuzzleOrder(context, 2);
        assertQuote(quotes.findUnresolvedQuote(2), 2, 204, 0, 3);
        PuzzlePreferences.setPuzzleOrder(context, 3);
        Set<Integer> drawn = new HashSet<>();
        for (int i = 0; i < 30; i++) drawn.add(quotes.findUnresolvedQuote(2).getQuoteId());
        assertTrue(drawn.size() > 1);
        // Random order still never returns a solved quote.
        assertFalse(drawn.contains(201) || drawn.contains(202));
    }

    // QuoteOrder.sortQuotes: new list in each mode, stable by difficulty, input untouched.
    @Test
    public void sortQuotesModes() {
        List<Quote> listed = quotes.getVolumeQuotes(quotes.getVolume(1));
        List<Quote> copy = new ArrayList<>(listed);
        assertEquals(listed, QuoteOrder.sortQuotes(listed, 0));
        // In mode 1, volume 1 keeps its listed order; in mode 2, quotes of equal difficulty keep
        // their listed order, so 104, 105 and 106 stay in sequence.
        assertEquals(Arrays.asList(101, 102, 103, 104, 105, 106, 107, 108), ids(QuoteOrder.sortQuotes(listed, 1)));
        assertEquals(Arrays.asList(107, 108, 104, 105, 106, 101, 102, 103), ids(QuoteOrder.sortQuotes(listed, 2)));
        List<Quote> last = null;
        boolean changed = false;
        for (int i = 0; i < 10; i++) {
            List<Quote> random = QuoteOrder.sortQuotes(listed, 3);
            assertEquals(new HashSet<>(listed), new HashSet<>(random));
            assertEquals(listed.size(), random.size());
            // Passes once any shuffle differs from the one before it, which shows that mode 3
            // varies between calls.
            changed |= last != null && !random.equals(last);
            last = random;
        }
        assertTrue(changed);
        // sortQuotes must return new lists and leave its input in the original order.
        assertEquals(copy, listed);
    }

    private void solve(int volumeId, boolean fast, int hints, Date date, int... ids) {
        for (int id : ids) {
            // A time of 10 against a fast time of 100 is fast, while 1000 is slow; hints are saved
            // as given.
            PuzzleState state = new PuzzleState(id, fast ? 10 : 1000, hints);
            state.setVolumeId(volumeId);
            state.setLastModified(date);
            state.setFastTime(100);
            puzzles.save(state);
        }
    }

    private static Date weekStart(int days, int minutes) {
        Calendar cal = Calendar.getInstance();
        // Moves to the first day of the current week at midnight, then shifts by days and minutes;
        // for example, (-7, -1) lands one minute before last week began.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DATE, days);
        cal.add(Calendar.MINUTE, minutes);
        return cal.getTime();
    }

    private void purchase(int volumeId) {
        volumeStates.purchaseVolume(volumeId, callback());
        // Idles the main looper so that the purchase callback runs before the test reads
        // callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RepositoryCallback callback() {
        return new RepositoryCallback() {
            @Override
            public void onSuccess() {
                callbacks.add("ok");
            }

            @Override
            public void onError(Throwable t) {
                callbacks.add("error");
            }
        };
    }

    private static List<Integer> ids(List<Quote> list) {
        List<Integer> ids = new ArrayList<>();
        for (Quote quote : list) ids.add(quote.getId());
        return ids;
    }

    private static void assertQuote(UnresolvedQuote next, int volumeId, int quoteId, int category, int index) {
        assertEquals(volumeId, next.getVolumeId());
        assertEquals(quoteId, next.getQuoteId());
        assertEquals(category, next.getCategoryIndex());
        // indexInVolume is read from Gson's JSON form of the object, that is, from its field of
        // that name.
        assertEquals(index, new Gson().toJsonTree(next).getAsJsonObject().get("indexInVolume").getAsInt());
    }
}
