/*
 * Checks the first-run work IntroActivity does before it opens the volumes screen: recording the
 * free volumes as purchased, and moving an old sound flag and old per-puzzle states out of the
 * "Cryptograms" shared preferences into the sound setting and the Realm progress store. Most tests
 * start the intro and read the intent it started; the last calls PreferencePuzzleStore directly.
 * The prefs field opens the same preferences file that the tests seed and inspect.
 */
package velroren.cryptograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import io.realm.Realm;
import velroren.cryptograms.activities.IntroActivity;
import velroren.cryptograms.activities.VolumesActivity;
import velroren.cryptograms.data.PreferencePuzzleStore;
import velroren.cryptograms.data.RealmPuzzleStore;
import velroren.cryptograms.data.VolumeStateStore;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.utils.RealmManager;

@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Cryptograms", Context.MODE_PRIVATE);

    /**
     * The launch work finishes through main-thread posts, so the looper is idled before the
     * started intent is read; null means the intro started nothing.
     */
    private Intent startIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(intro).getNextStartedActivity();
    }

    // Intro: first start records the free volumes as purchased and opens the volumes screen.
    @Test
    public void firstStartUnlocksFreeVolumesAndOpensVolumes() {
        Intent next = startIntro();
        assertEquals(VolumesActivity.class.getName(), next.getComponent().getClassName());
        // Volume 1 is recorded as purchased on first start, while volume 2 is not.
        VolumeStateStore volumes = new VolumeStateStore(Realm.getInstance(RealmManager.getStateRealm()));
        assertTrue(volumes.isVolumePurchased(1));
        assertFalse(volumes.isVolumePurchased(2));
    }

    // Intro: left while the launch save is pending, it opens the volumes screen on return.
    @Test
    public void returnAfterPendingSaveOpensVolumes() {
        // Created and started only, then stopped before the looper runs, so the launch save
        // completes while the screen is stopped. The null started intent shows the intro holds
        // back opening the volumes screen while it is stopped; restarting it must then open that
        // screen.
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).create().start();
        intro.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(intro.get()).getNextStartedActivity());
        intro.restart();
        assertEquals(VolumesActivity.class.getName(),
                shadowOf(intro.get()).getNextStartedActivity().getComponent().getClassName());
    }

    // Intro: the old "sound_enable" setting moves into the sound setting once.
    @Test
    public void oldSoundSettingMovesOnce() {
        // commit writes synchronously, so the old value is in the preferences before the intro
        // reads it.
        prefs.edit().putBoolean("sound_enable", false).commit();
        startIntro();
        assertFalse(App.getSoundManager().isSoundEnabled(app));
        // The old key is removed once it has been moved, so the second start finds nothing to move
        // and leaves the sound setting that was turned back on unchanged.
        assertFalse(prefs.contains("sound_enable"));
        App.getSoundManager().setSoundEnabled(app, true);
        startIntro();
        assertTrue(App.getSoundManager().isSoundEnabled(app));
    }

    // Intro: old saved states in both formats move into the progress store and are cleared.
    @Test
    public void oldPuzzleStatesMoveIntoProgressStore() {
        // Two old formats are seeded, one with named fields and one with short keys; the number
        // after the key prefix is the quote id.
        prefs.edit()
                .putString("pref_puzzle_id_101", "{\"hintsCount\":0,\"time\":100,\"whenCompleted\":1700000000}")
                .putString("pref_puzzle_id_205", "{\"a\":2,\"b\":300,\"c\":true}")
                .commit();
        startIntro();
        RealmPuzzleStore store = new RealmPuzzleStore(Realm.getInstance(RealmManager.getStateRealm()));
        assertEquals(2, store.countPuzzles());
        // Quote 101 comes out as volume 1, 100 seconds, 0 hints and fast time, and quote 205 as
        // volume 2, 300 seconds, 2 hints and not fast. The whenCompleted value is taken as
        // seconds: 1700000000 times 1000 gives the 1700000000000 milliseconds of lastModified.
        assertEquals("1 100 0 true", line(store.getPuzzle(101)));
        assertEquals(1700000000000L, store.getPuzzle(101).getLastModified().getTime());
        assertEquals("2 300 2 false", line(store.getPuzzle(205)));
        assertFalse(prefs.contains("pref_puzzle_id_101") || prefs.contains("pref_puzzle_id_205"));
    }

    /**
     * Joins volume, seconds, hints and fast time with spaces so one assertion compares all four.
     */
    private static String line(PuzzleState s) {
        return s.getVolumeId() + " " + s.getSecondsTaken() + " " + s.getHintsTaken() + " " + s.isFastTime();
    }

    // Old store: entries with no time, in no known format or unreadable are skipped and dropped.
    @Test
    public void oldStoreDropsEntriesWithoutTime() {
        // Three entries the old store cannot use: a time of 0, a plain string, and an object
        // without the expected fields.
        prefs.edit()
                .putString("pref_puzzle_id_7", "{\"hintsCount\":1,\"time\":0}")
                .putString("pref_puzzle_id_8", "solved")
                .putString("pref_puzzle_id_9", "{\"a\":1}")
                .commit();
        // Reading them returns nothing, and the preferences file is left empty, so unusable
        // entries are deleted as they are read.
        assertTrue(new PreferencePuzzleStore().getAllPuzzles().isEmpty());
        assertTrue(prefs.getAll().isEmpty());
    }
}
