/*
 * Drives the volume list screen end to end under Robolectric. Each test reaches the screen through
 * start(), which builds the intro screen and then the activity the intro starts. The static
 * helpers inspect and operate that screen: row() lays the window out so list rows exist, text()
 * reads a TextView, play() clicks play, and menu() and confirm() drive toolbar items and dialogs.
 * solve() writes a solved-puzzle record straight into the screen's store, so tests set up progress
 * without playing a puzzle.
 */
package velroren.cryptograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.amazon.device.iap.PurchasingService;
import com.eggheadgames.aboutbox.activity.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import velroren.cryptograms.activities.IntroActivity;
import velroren.cryptograms.activities.PuzzleActivity;
import velroren.cryptograms.activities.ReviewActivity;
import velroren.cryptograms.activities.VolumesActivity;
import velroren.cryptograms.data.models.PuzzleState;

@RunWith(RobolectricTestRunner.class)
public class VolumesTest {

    @Before
    public void unpaid() {
        // Runs before every test, so each test starts from a freshly reset purchasing service; the
        // first test depends on volume 2 still showing its buy button.
        PurchasingService.reset();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static VolumesActivity start() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        idle();
        // The intro screen must already have started the volume screen after idling; that recorded
        // intent is what builds the second activity, so a null intent here means the intro did not
        // forward.
        VolumesActivity screen = Robolectric.buildActivity(VolumesActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        idle();
        return screen;
    }

    /**
     * Measures and lays out the whole window 1080 pixels wide so the RecyclerView creates its
     * rows; getChildAt then returns the row on screen at that position, or null past the last one.
     */
    static View row(Activity screen, int index) {
        View root = screen.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        return ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(index);
    }

    static String text(Object parent, int id) {
        // Accepts either an activity or a view as the place to search, and casts the result to
        // TextView, so a wrong id fails with a cast or null error.
        View view = parent instanceof Activity ? ((Activity) parent).findViewById(id) : ((View) parent).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    static IntentForResult play(VolumesActivity screen) {
        screen.findViewById(R.id.mode_play_button).performClick();
        // Returns the intent recorded by startActivityForResult, together with its request code,
        // instead of actually opening the puzzle.
        return shadowOf(screen).getNextStartedActivityForResult();
    }

    static void menu(Activity screen, int id) {
        // Drains posted work before reading the toolbar menu, so the lookup sees whatever the
        // screen set up asynchronously.
        idle();
        ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
    }

    static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static void solve(VolumesActivity screen, int quoteId, int seconds, int hints) {
        PuzzleState state = new PuzzleState(quoteId, seconds, hints);
        state.setVolumeId(1);
        state.setLastModified(new Date());
        // A fast time of 130 makes 60 seconds count as a trophy and 300 seconds not; each call
        // saves a volume 1 record dated now.
        state.setFastTime(130);
        screen.getPuzzleStore().save(state);
    }

    // the volumes with progress, the panel's next puzzle and play, and the puzzle order
    @Test
    public void panelOffersNextPuzzleInChosenOrder() {
        VolumesActivity screen = start();
        assertEquals("Volume 1", text(row(screen, 0), R.id.name));
        assertEquals("8", text(row(screen, 0), R.id.puzzles_count));
        // Volume 1 has no visible buy button, while volume 2 still shows one, so volume 2 is
        // locked.
        assertEquals(View.GONE, row(screen, 0).findViewById(R.id.buyButton).getVisibility());
        assertEquals(View.VISIBLE, row(screen, 1).findViewById(R.id.buyButton).getVisibility());
        assertEquals("Volume 1", text(screen, R.id.mode_volume_title));
        assertEquals("Next: William Shakespeare", text(screen, R.id.mode_status));
        IntentForResult played = play(screen);
        assertEquals(PuzzleActivity.class.getName(), played.intent.getComponent().getClassName());
        // Expected launch extras for the first puzzle of volume 1: category 0, manifest item 1 and
        // puzzle 101.
        assertEquals(303, played.requestCode);
        assertEquals(0, played.intent.getIntExtra("categoryItem", -1));
        assertEquals(1, played.intent.getIntExtra("manifestItem", -1));
        assertEquals(101, played.intent.getIntExtra("puzzleItem", -1));

        ((Spinner) screen.findViewById(R.id.mode_order_spinner)).setSelection(2);
        // Called only for its layout pass: a Spinner delivers its selection callback after layout,
        // and idle then runs it, so play sees order 2, which puts quote 107 first.
        row(screen, 0);
        idle();
        assertEquals(107, play(screen).intent.getIntExtra("puzzleItem", -1));
    }

    // solves count in the stats (fast hint-free ones as trophies) and the list; erase all data resets them
    @Test
    public void solveCountsInStatsAndEraseResets() {
        VolumesActivity screen = start();
        IntentForResult played = play(screen);
        solve(screen, 101, 60, 0);
        // Quote 101 is fast and hint-free, while 102 is slow with one hint, so the expected stats
        // are one trophy and one unhinted solve.
        solve(screen, 102, 300, 1);
        // Feeding back a result with solved_puzzle set is what makes the screen reread its stats
        // and rows.
        shadowOf(screen).receiveResult(played.intent, Activity.RESULT_OK,
                new Intent().putExtra("solved_puzzle", true));
        idle();
        assertEquals("Puzzles solved: 2", text(screen, R.id.stats_solved));
        assertTrue(text(screen, R.id.stats_fast).startsWith("Trophies: 1 in all, "));
        assertTrue(text(screen, R.id.stats_unhinted).startsWith("Without hints: 1 in all, "));
        // The row count drops from 8 to 6 after two solves, so it shows the puzzles still
        // unsolved.
        assertEquals("6", text(row(screen, 0), R.id.puzzles_count));
        assertEquals("1", text(row(screen, 0).findViewById(R.id.trophy), R.id.tv_count_tag_value));

        // Erasing asks first; nothing is reset until confirm() clicks the positive button.
        menu(screen, R.id.erase_all_data_action);
        confirm();
        assertEquals("Puzzles solved: 0", text(screen, R.id.stats_solved));
        assertEquals("Trophies: 0 in all, 0 this week, 0 last week", text(screen, R.id.stats_fast));
        assertEquals("Without hints: 0 in all, 0 this week, 0 last week", text(screen, R.id.stats_unhinted));
        assertEquals("8", text(row(screen, 0), R.id.puzzles_count));
        assertEquals("Next: William Shakespeare", text(screen, R.id.mode_status));
    }

    // sound on/off remembered, About, and back asks before leaving
    @Test
    public void menusSoundAboutAndBack() {
        VolumesActivity screen = start();
        menu(screen, R.id.enable_sounds_action);
        assertFalse(App.getSoundManager().isSoundEnabled(screen));
        // A second launch reads the sound setting afresh, so the unchecked menu item shows that
        // the choice persisted.
        VolumesActivity again = start();
        idle();
        assertFalse(((Toolbar) again.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.enable_sounds_action).isChecked());

        menu(again, R.id.open_about);
        assertEquals(AboutActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        again.onBackPressed();
        // Back pressed alone only opens the confirmation dialog; the activity finishes after
        // confirm().
        assertFalse(again.isFinishing());
        confirm();
        assertTrue(again.isFinishing());
    }

    // the review screen appears once after more than 75 solves; rate and contact us
    @Test
    public void reviewScreenAfterMoreThan75Solves() {
        VolumesActivity screen = start();
        // 75 fast, hint-free solves, one short of the threshold, so the next fresh launch must not
        // start the review screen.
        for (int id = 1; id <= 75; id++) {
            solve(screen, 1000 + id, 60, 0);
        }
        assertNull(shadowOf(start()).getNextStartedActivity());
        solve(screen, 2000, 60, 0);
        // The 76th solve passes the threshold, so this fresh launch starts ReviewActivity.
        Intent review = shadowOf(start()).getNextStartedActivity();
        assertEquals(ReviewActivity.class.getName(), review.getComponent().getClassName());
        ReviewActivity reviewScreen = Robolectric.buildActivity(ReviewActivity.class, review).setup().get();
        // Having been shown once, the review is not started again by a later launch.
        assertNull(shadowOf(start()).getNextStartedActivity());

        reviewScreen.findViewById(R.id.btn_add_review).performClick();
        Intent rate = shadowOf(reviewScreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("market://details?id=velroren.cryptograms", rate.getDataString());
        reviewScreen.findViewById(R.id.btn_add_contact_us).performClick();
        // Contact us starts a chooser; the mail intent it offers is read from its EXTRA_INTENT.
        Intent mail = shadowOf(reviewScreen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("mailto:support@puzzlestudio.example", mail.getDataString());
    }
}
