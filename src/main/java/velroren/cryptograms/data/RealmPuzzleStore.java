package velroren.cryptograms.data;

import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.presentation.models.VolumeInfo;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.internal.a_2;

import io.realm.RealmQuery;
import io.realm.c0;
import io.realm.f0;
import io.realm.t;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Uses the Realm it is given as is; unlike Repositories.createPuzzleStore, it never swaps in
 * another instance.
 */
public class RealmPuzzleStore implements PuzzleStore {
    private final t realm;

    public RealmPuzzleStore(t realm) {
        this.realm = realm;
    }

    /**
     * Returns the current time moved to the first day of this week.
     *
     * @return Calendar
     */
    @NonNull
    private Calendar getTodayStart() {
        Calendar cal = Calendar.getInstance();
        // Only the weekday moves and the current time of day is kept. On a Wednesday at 14:00 with
        // a Sunday week start, the result is Sunday 14:00.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        return cal;
    }

    @Override
    public void clear() {
        // Failures are printed and swallowed, so callers get no signal that nothing was removed.
        try {
            realm.a();
            realm.b(PuzzleState.class).b().a();
            realm.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void clearVolume(int volumeId) {
        try {
            realm.a();
            RealmQuery<PuzzleState> query = realm.b(PuzzleState.class);
            query.a("volumeId", Integer.valueOf(volumeId));
            query.b().a();
            realm.d();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * As in clear, a failed write is printed and not reported to the caller.
     */
    public void save(@NonNull PuzzleState puzzleState) {
        a_2.a(puzzleState);
        try {
            realm.a();
            realm.b(puzzleState);
            realm.d();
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
        a_2.a(puzzleStates);
        a_2.a(callback);
        realm.a(realm -> realm.a(puzzleStates), callback::onSuccess,
                callback::onError);
    }

    @Override
    public List<PuzzleState> getAllPuzzles() {
        return realm.b(PuzzleState.class).b();
    }

    /**
     * Does nothing when no state exists for the id.
     */
    public void deleteById(@IntRange(from = 1, to = 100000) int puzzleId) {
        c0 puzzleState = getPuzzle(puzzleId);
        if (puzzleState != null) {
            try {
                realm.a();
                puzzleState.deleteFromRealm();
                realm.d();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * End is the value from getTodayStart and start is seven days before it. With end at Sunday
     * 14:00, start is the previous Sunday 14:00.
     */
    public long countRecentUnhinted() {
        Calendar cal = getTodayStart();
        Date end = cal.getTime();
        cal.add(Calendar.DATE, -7);
        Date start = cal.getTime();

        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class).b().e();
        query.a("hintsTaken", Integer.valueOf(0));
        query.a("lastModified", start);
        query.b("lastModified", end);
        return query.a();
    }

    @Nullable
    public PuzzleState getPuzzle(@IntRange(from = 1, to = 100000) int puzzleId) {
        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class);
        query.a("puzzleId", Integer.valueOf(puzzleId));
        return query.c();
    }

    public long countUnhinted() {
        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class).b().e();
        query.a("hintsTaken", Integer.valueOf(0));
        return query.a();
    }

    /**
     * Splits one volume's saved states by fastTime. With 12 states of which 5 are fast, the result
     * is VolumeInfo(12, 7, 5).
     */
    public VolumeInfo getVolumeInfo(@IntRange(from = 0, to = 10) int volumeId) {
        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class);
        query.a("volumeId", Integer.valueOf(volumeId));
        f0<PuzzleState> stateFromVolume = query.b();

        int total = stateFromVolume.size();

        RealmQuery<PuzzleState> fastPuzzles = stateFromVolume.e();
        fastPuzzles.a("fastTime", true);
        int fastPuzzlesCount = (int) fastPuzzles.a();

        return new VolumeInfo(total, total - fastPuzzlesCount, fastPuzzlesCount);
    }

    /**
     * The week start from getTodayStart is the only date bound here, while countRecentUnhinted
     * uses the seven days before it.
     */
    public long countUnhintedThisWeek() {
        Calendar today = getTodayStart();

        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class).b().e();
        query.a("hintsTaken", Integer.valueOf(0));
        query.a("lastModified", today.getTime());

        return query.a();
    }

    public long countFastSolves() {
        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class)
                .b().e();
        query.a("fastTime", true);
        return query.a();
    }

    public int countPuzzles() {
        return realm.b(PuzzleState.class).b().size();
    }

    /**
     * Uses the same seven-day window as countRecentUnhinted, filtered on fastTime instead of
     * hintsTaken.
     */
    public long countRecentFastSolves() {
        Calendar cal = getTodayStart();
        Date end = cal.getTime();
        cal.add(Calendar.DATE, -7);
        Date start = cal.getTime();

        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class).b().e();
        query.a("fastTime", true);
        query.a("lastModified", start);
        query.b("lastModified", end);
        return query.a();
    }

    public long countFastThisWeek() {
        Calendar today = getTodayStart();

        RealmQuery<PuzzleState> query = realm.b(PuzzleState.class).b().e();
        query.a("fastTime", true);
        query.a("lastModified", today.getTime());
        return query.a();
    }
}
