/*
 * Stores PuzzleState records in a Realm and answers the counts used for progress and statistics.
 * Writes other than saveAll run as synchronous transactions on the calling thread. saveAll hands
 * its write to Realm's background executor and reports through a RepositoryCallback. The weekly
 * counts share getWeekStart: the this-week methods count from that instant onward, and the recent
 * methods count the seven days ending at it.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.presentation.models.VolumeInfo;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Preconditions;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Realm;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RealmPuzzleStore implements PuzzleStore {
    private final Realm realm;

    public RealmPuzzleStore(Realm realm) {
        this.realm = realm;
    }

    /**
     * Returns midnight at the start of the first day of this week.
     *
     * @return Calendar
     */
    @NonNull
    private Calendar getWeekStart() {
        Calendar cal = Calendar.getInstance();
        // On a Wednesday at 14:00 with a Sunday week start, the result is Sunday 00:00, so a solve
        // made earlier on the week's first day counts in this week.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    @Override
    public void clear() {
        // Any exception is printed and swallowed, and the call returns normally.
        try {
            realm.beginTransaction();
            realm.where(PuzzleState.class).findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearVolume(int volumeId) {
        try {
            realm.beginTransaction();
            RealmQuery<PuzzleState> query = realm.where(PuzzleState.class);
            query.equalTo("volumeId", volumeId);
            query.findAll().deleteAllFromRealm();
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void save(@NonNull PuzzleState puzzleState) {
        $Gson$Preconditions.checkNotNull(puzzleState);
        try {
            realm.beginTransaction();
            // insert adds the object without returning a managed copy; a failure is printed and
            // the method returns normally.
            realm.insert(puzzleState);
            realm.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a list of values in one transaction.
     *
     * @param puzzleStates The values to store.
     * @param callback     Notified when the write succeeds or fails.
     */
    public void saveAll(@NonNull List<PuzzleState> puzzleStates,
                        @NonNull RepositoryCallback callback) {
        $Gson$Preconditions.checkNotNull(puzzleStates);
        $Gson$Preconditions.checkNotNull(callback);
        // The lambda's realm is the background instance Realm opens for the async transaction,
        // shadowing the field; success and error reach the callback through method references.
        realm.executeTransactionAsync(realm -> realm.insert(puzzleStates), callback::onSuccess,
                callback::onError);
    }

    @Override
    public List<PuzzleState> getAllPuzzles() {
        // Returns the live query results rather than a copied list.
        return realm.where(PuzzleState.class).findAll();
    }

    public void deleteById(@IntRange(from = 1, to = 100000) int puzzleId) {
        // The record is looked up before the transaction opens, and an id with no record does
        // nothing.
        RealmObject puzzleState = getPuzzle(puzzleId);
        if (puzzleState != null) {
            try {
                realm.beginTransaction();
                puzzleState.deleteFromRealm();
                realm.commitTransaction();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * End is the value from getWeekStart and start is seven days before it. With end at Sunday
     * 00:00, start is the previous Sunday 00:00.
     */
    public long countRecentUnhinted() {
        Calendar cal = getWeekStart();
        Date end = cal.getTime();
        cal.add(Calendar.DATE, -7);
        Date start = cal.getTime();

        // The window is half-open, so a solve stamped exactly at end belongs to the current week
        // and is not counted here; only states taken with zero hints count.
        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class).findAll().where();
        query.equalTo("hintsTaken", 0);
        query.greaterThanOrEqualTo("lastModified", start);
        query.lessThan("lastModified", end);
        return query.count();
    }

    @Nullable
    public PuzzleState getPuzzle(@IntRange(from = 1, to = 100000) int puzzleId) {
        // findFirst gives null when no state has this id, which QuoteRepository reads as unsolved.
        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class);
        query.equalTo("puzzleId", puzzleId);
        return query.findFirst();
    }

    public long countUnhinted() {
        // Counts every stored state taken with no hints, whatever its date.
        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class).findAll().where();
        query.equalTo("hintsTaken", 0);
        return query.count();
    }

    /**
     * With 12 states in the volume, 5 of them marked fastTime, the result is built from 12, 7 and
     * 5: the total, the slower solves and the fast solves.
     */
    public VolumeInfo getVolumeInfo(@IntRange(from = 0, to = 10) int volumeId) {
        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class);
        query.equalTo("volumeId", volumeId);
        RealmResults<PuzzleState> stateFromVolume = query.findAll();

        int total = stateFromVolume.size();

        // The fast filter runs on the volume's results, so both counts cover the same set of
        // states.
        RealmQuery<PuzzleState> fastPuzzles = stateFromVolume.where();
        fastPuzzles.equalTo("fastTime", true);
        int fastPuzzlesCount = (int) fastPuzzles.count();

        return new VolumeInfo(total, total - fastPuzzlesCount, fastPuzzlesCount);
    }

    /**
     * The week start from getWeekStart is the only date bound here, while countRecentUnhinted
     * uses the seven days before it.
     */
    public long countUnhintedThisWeek() {
        Calendar weekStart = getWeekStart();

        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class).findAll().where();
        query.equalTo("hintsTaken", 0);
        // There is no upper bound, so any state stamped after the week start counts, later dates
        // included.
        query.greaterThanOrEqualTo("lastModified", weekStart.getTime());

        return query.count();
    }

    public long countFastSolves() {
        // Counts fast solves over the whole store, whatever their date.
        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class)
                .findAll().where();
        query.equalTo("fastTime", true);
        return query.count();
    }

    public int countPuzzles() {
        return realm.where(PuzzleState.class).findAll().size();
    }

    public long countRecentFastSolves() {
        Calendar cal = getWeekStart();
        Date end = cal.getTime();
        cal.add(Calendar.DATE, -7);
        Date start = cal.getTime();

        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class).findAll().where();
        query.equalTo("fastTime", true);
        // Same half-open seven-day window as countRecentUnhinted, filtered on fastTime instead of
        // hint count.
        query.greaterThanOrEqualTo("lastModified", start);
        query.lessThan("lastModified", end);
        return query.count();
    }

    public long countFastThisWeek() {
        Calendar weekStart = getWeekStart();

        RealmQuery<PuzzleState> query = realm.where(PuzzleState.class).findAll().where();
        query.equalTo("fastTime", true);
        // Lower bound only, as in countUnhintedThisWeek.
        query.greaterThanOrEqualTo("lastModified", weekStart.getTime());
        return query.count();
    }
}
