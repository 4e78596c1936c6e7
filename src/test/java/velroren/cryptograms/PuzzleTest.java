/*
 * Tests the puzzle screen, the congratulation screen, the keyboard controller, the board view and
 * Stopwatch under Robolectric. A Paint shadow lets the board lay out, and a Picasso whose
 * downloader always throws keeps image loads off the network. open starts the puzzle screen for a
 * quote and keeps its controller so tests can pause, resume, recreate or save its state. Input
 * arrives as real touch events at key centres, and results are read back from the board's saved
 * hierarchy state, the activity's saved cipher, the keys' pressed flags and the Realm store.
 */
package velroren.cryptograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.inputmethodservice.Keyboard;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPaint;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.util.ReflectionHelpers;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import velroren.cryptograms.activities.CongratulationActivity;
import velroren.cryptograms.activities.PuzzleActivity;
import velroren.cryptograms.data.RealmPuzzleStore;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.QuoteEditor;
import velroren.cryptograms.utils.CanvasUtils;
import velroren.cryptograms.utils.RealmManager;
import velroren.cryptograms.utils.Stopwatch;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;
import velroren.cryptograms.views.PuzzleView;
import velroren.cryptograms.views.RatingView;
import velroren.cryptograms.views.keyboard.KeyboardController;
import velroren.cryptograms.views.keyboard.KeyboardViewCustom;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PuzzleTest.FontSpacing.class)
public class PuzzleTest {
    // Legacy graphics measure no font spacing, so the board would not lay out; this gives it the text size.
    @Implements(Paint.class)
    public static class FontSpacing extends ShadowPaint {
        /**
         * Only font spacing is replaced; every other Paint call keeps ShadowPaint's behaviour.
         */
        @Implementation
        protected float getFontSpacing() {
            return getTextSize();
        }
    }

    // The author's image loads from the web: tests keep Picasso off the network.
    @Before
    public void offline() {
        // The downloader throws for every URI, so image loads fail at once. setSingletonInstance
        // throws IllegalStateException once a singleton already exists, which is why that
        // exception is caught.
        try {
            Picasso.setSingletonInstance(new Picasso.Builder(RuntimeEnvironment.getApplication())
                    .downloader(new Downloader() {
                        @Override
                        public Response load(Uri uri, int networkPolicy) throws IOException {
                            throw new IOException("no network in tests");
                        }

                        @Override
                        public void shutdown() {
                        }
                    }).build());
        } catch (IllegalStateException alreadySet) {
            // one instance serves every test of the run
        }
    }

    /**
     * The controller drives the lifecycle; activity must be refreshed after each recreate, since
     * recreate swaps in a new activity instance.
     */
    private ActivityController<PuzzleActivity> controller;
    private PuzzleActivity activity;

    /**
     * Opens the given quote with category 0 and volume (manifest) 1.
     */
    private void open(int quoteId) {
        controller = Robolectric.buildActivity(PuzzleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PuzzleActivity.class).putExtra("categoryItem", 0).putExtra("manifestItem", 1).putExtra("puzzleItem", quoteId));
        controller.setup();
        reopened();
    }

    /**
     * After setup or recreate, takes the controller's current instance and idles so its posted
     * setup work has run.
     */
    private void reopened() {
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PuzzleView board() {
        return activity.findViewById(R.id.puzzle_view);
    }

    private Keyboard keys() {
        return ((KeyboardViewCustom) activity.findViewById(R.id.keyboard_view)).getKeyboard();
    }

    /**
     * For each code, touches the centre of every key whose first code matches, so the keyboard
     * view's own touch handling decides what is pressed.
     */
    private void press(int... codes) {
        for (int code : codes) {
            for (Keyboard.Key key : keys().getKeys()) {
                if (key.codes[0] != code) continue;
                touch(activity.findViewById(R.id.keyboard_view), key.x + key.width / 2, key.y + key.height / 2);
            }
        }
    }

    private void type(String letters) {
        for (char letter : letters.toCharArray()) press(letter);
    }

    /**
     * Down and up share one time stamp, making a tap with no hold between them.
     */
    private static void touch(View view, int x, int y) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Labels come out in keyboard order, not typing order: after typing B and X the result is
     * "XB".
     */
    private String pressedKeys() {
        StringBuilder labels = new StringBuilder();
        for (Keyboard.Key key : keys().getKeys()) if (key.pressed) labels.append(key.label);
        return labels.toString();
    }

    /**
     * The board's saved state is a Bundle filed under its view id, holding the moves as JSON and
     * the hint count.
     */
    private String boardState() {
        SparseArray<android.os.Parcelable> states = new SparseArray<>();
        board().saveHierarchyState(states);
        Bundle state = (Bundle) states.get(R.id.puzzle_view);
        return state.getString("moves") + " hint " + state.getInt("hint");
    }

    /**
     * Moves Robolectric's clock, which SystemClock.elapsedRealtime reads too, so Stopwatch and the
     * puzzle timer see the advance.
     */
    private static void advance(int seconds) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
    }

    /**
     * The cipher is read from the activity's saved instance state, so comparing it across a
     * recreate shows it survives.
     */
    private String cipher() {
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        return new String(state.getCharArray("cipher"));
    }

    private static Menu menu(Activity screen) {
        return ((Toolbar) screen.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * performIdentifierAction runs the item with this id as if it had been chosen.
     */
    private static void pick(Activity screen, int id) {
        menu(screen).performIdentifierAction(id, 0);
    }

    /**
     * Accepts the latest alert dialog, then idles so the confirmed action's posted work completes.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Each view's text is followed by "|", so a single string comparison checks several views in
     * order.
     */
    private static String texts(Activity screen, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) out.append(((TextView) screen.findViewById(id)).getText()).append('|');
        return out.toString();
    }

    // Puzzle: three-row keyboard, cipher, typing, D-pad, delete, undo, hint, frequencies, rotation, restart.
    @Test
    public void typingUndoHintAndRotationKeepTheBoard() {
        // The keyboard's keys sit on exactly three distinct y positions, that is three rows.
        open(101);
        assertEquals(3, keys().getKeys().stream().map(key -> key.y).distinct().count());
        String cipher = cipher();

        // B goes to cell 0 and X to cell 1, D-pad right skips cell 2, Q goes to cell 3, D-pad left
        // moves back to cell 3, and delete records a space there. Each step is kept as a move, and
        // Q leaves the pressed keys.
        type("BX");
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        type("Q");
        activity.onKeyUp(KeyEvent.KEYCODE_DPAD_LEFT, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        press(Keyboard.KEYCODE_DELETE);
        assertEquals("[{\"index\":0,\"letter\":\"B\"},{\"index\":1,\"letter\":\"X\"},{\"index\":3,\"letter\":\"Q\"},"
                + "{\"index\":3,\"letter\":\" \"}] hint 0", boardState());
        assertEquals("XB", pressedKeys());
        // Key 32 brings Q back into the pressed keys.
        press(32);
        assertEquals("QXB", pressedKeys());
        pick(activity, R.id.show_hint_action);
        assertTrue(boardState().endsWith("{\"index\":4,\"letter\":\"I\"}] hint 1"));
        // Toggling frequencies off is stored in the puzzle preferences.
        pick(activity, R.id.show_frequencies_action);
        assertFalse(PuzzlePreferences.getFrequenciesEnable(activity));

        // After recreate the cipher, the moves, the pressed keys (now including the hinted I) and
        // the unchecked frequencies item must all match what they were before.
        String moves = boardState();
        controller.recreate();
        reopened();
        assertEquals(cipher, cipher());
        assertEquals(moves, boardState());
        assertEquals("QIXB", pressedKeys());
        assertFalse(menu(activity).findItem(R.id.show_frequencies_action).isChecked());
        // A confirmed restart empties the board and releases every key.
        pick(activity, R.id.restart_puzzle_action);
        confirm();
        assertTrue(board().hasNoLetters());
        assertEquals("", pressedKeys());
    }

    // Puzzle: "not correct", a tapped cell takes a moved letter, paused time, saved state; Congratulation after it.
    @Test
    public void solvingSavesTheStateAndCongratulates() {
        // 40 seconds running, 600 while paused that must not count, then 10 more: the stored time
        // is 40 + 10 = 50 seconds, shown later as "00:50".
        open(101);
        advance(40);
        controller.pause();
        advance(600);
        controller.resume();
        advance(10);
        // Filling the board with a wrong solution shows the "not correct" toast. The tap near the
        // first cell's left edge then selects a cell, and typing there moves the letters so the
        // puzzle is solved.
        type("RBEVITYSHOULFW");
        assertEquals(activity.getString(R.string.not_correct), ShadowToast.getTextOfLatestToast());
        touch(board(), board().getWidth() / 40, 20);
        type("BR");
        // The solved state is saved as 50 seconds, 0 hints, fast time and volume 1.
        PuzzleState state = new RealmPuzzleStore(Realm.getInstance(RealmManager.getStateRealm())).getPuzzle(101);
        assertEquals("50 0 true 1", state.getSecondsTaken() + " " + state.getHintsTaken() + " "
                + state.isFastTime() + " " + state.getVolumeId());

        // The puzzle screen starts the congratulation screen for a result; that intent builds it
        // here.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        ActivityController<CongratulationActivity> congrats =
                Robolectric.buildActivity(CongratulationActivity.class, started.intent).setup();
        CongratulationActivity screen = congrats.get();
        idle();
        assertEquals("00:50|02:12|0|Brevity is the soul of wit.|William Shakespeare|", texts(screen,
                R.id.time_taken, R.id.expert_time, R.id.hints_taken, R.id.puzzle_description, R.id.puzzle_owner));
        assertTrue(texts(screen, R.id.tv_author_bio).startsWith("William Shakespeare (1564-1616)"));
        screen.findViewById(R.id.share).performClick();
        // Share goes through a chooser, so the send intent is unwrapped from EXTRA_INTENT before
        // its text is checked.
        String shared = ((Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT))
                .getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("Brevity is the soul of wit.\n\nI decrypted this puzzle with 0 hints"));
        screen.findViewById(R.id.btn_learn_more).performClick();
        assertEquals("https://en.wikipedia.org/wiki/William_Shakespeare",
                shadowOf(screen).getNextStartedActivity().getDataString());
        // Next puzzle starts quote 102 in volume 1. Passing the congratulation result back to the
        // puzzle screen finishes both screens.
        pick(screen, R.id.next_puzzle_action);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals("102 1", next.getIntExtra("puzzleItem", 0) + " " + next.getIntExtra("manifestItem", 0));
        shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(screen.isFinishing() && activity.isFinishing());
        congrats.destroy();
    }

    // Congratulation: a solved puzzle opened from the list shows its stored result; restart clears it.
    @Test
    public void solvedPuzzleFromTheListRestarts() {
        // A stored state for quote 104 with 75 seconds and 2 hints, opened with extras marking it
        // as not the puzzle just solved; 75 seconds show as "01:15".
        RealmPuzzleStore store = new RealmPuzzleStore(Realm.getInstance(RealmManager.getStateRealm()));
        store.save(new PuzzleState(104, 75, 2));
        Activity screen = Robolectric.buildActivity(CongratulationActivity.class, new Intent().putExtra("time_taken", 75)
                .putExtra("hints_taken", 2).putExtra("puzzle", 104).putExtra("opening_on_currently_solved_puzzle", false))
                .setup().get();
        idle();
        assertEquals("01:15|2|", texts(screen, R.id.time_taken, R.id.hints_taken));
        RatingView rating = screen.findViewById(R.id.rating_view);
        // The rating view's private percent field is read by reflection: with first argument 0 and
        // second 75 it comes out at 100.
        rating.setRating(0, 75);
        assertEquals(100f, ReflectionHelpers.<Float>getField(rating, "percent"), 0);
        // A confirmed restart deletes the stored state and finishes the screen with solved_puzzle
        // set in its result.
        pick(screen, R.id.restart_puzzle_action);
        confirm();
        assertNull(store.getPuzzle(104));
        assertTrue(screen.isFinishing() && shadowOf(screen).getResultIntent().getBooleanExtra("solved_puzzle", false));
    }

    // Puzzle: a quote set on a used board starts without hints and not solved; a freed letter's key is redrawn.
    @Test
    public void newQuoteStartsFreshAndFreedKeyRedraws() {
        // The board is used first, with a hint and a confirmed solve, so setting a new quote must
        // reset the moves, the hint count and the auto-solved flag.
        open(102);
        pick(activity, R.id.show_hint_action);
        pick(activity, R.id.solve_puzzle_action);
        confirm();
        board().setQuote(CanvasUtils.getGson().fromJson("{\"quotation\":\"Go on.\"}", Quote.class),
                QuoteEditor.generateCipher());
        assertEquals("[] hint 0", boardState());
        assertFalse(board().isAutoSolved());

        List<Integer> redrawn = new ArrayList<>();
        // Overriding invalidateKey records which key indexes are redrawn instead of drawing them.
        KeyboardViewCustom view = new KeyboardViewCustom(activity, null) {
            @Override
            public void invalidateKey(int keyIndex) {
                redrawn.add(keyIndex);
            }
        };
        // Pressing Q by label and then releasing it must redraw Q's key with its pressed flag
        // cleared.
        KeyboardController keyboard = new KeyboardController();
        keyboard.setup(activity, view, 1);
        keyboard.pressKeysByLabel(Arrays.asList("Q"));
        keyboard.releaseKey('Q');
        Keyboard.Key released = view.getKeyboard().getKeys().get(redrawn.get(0));
        assertEquals("Q false", released.label + " " + released.pressed);
    }

    // Puzzle: back with letters asks before clearing; "solve" fills the board and keeps only the close menu.
    @Test
    public void backAsksAndSolveLeavesOnlyClose() {
        // With a letter on the board, back shows a dialog and leaves the screen open; only
        // confirming it finishes the screen.
        open(101);
        type("B");
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        confirm();
        assertTrue(activity.isFinishing());

        // Solving hides the keyboard; after a recreate the menu holds just the close item, and
        // back then finishes without asking.
        open(102);
        pick(activity, R.id.solve_puzzle_action);
        confirm();
        assertFalse(board().hasNoLetters());
        assertEquals(View.GONE, activity.findViewById(R.id.keyboard_view).getVisibility());
        controller.recreate();
        reopened();
        assertEquals(1, menu(activity).size());
        assertEquals(R.id.close_puzzle_action, menu(activity).getItem(0).getItemId());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Sound: the puzzle's sounds follow the sound toggle.
    @Test
    public void soundToggleSilencesThePuzzle() {
        // The first typed letter plays a beep tone.
        open(101);
        type("B");
        assertEquals(ToneGenerator.TONE_PROP_BEEP, ShadowToneGenerator.getPlayedTones().get(0).type());
        // After sounds are toggled off, typing, delete and key 32 add no tones, so one tone is
        // played in total.
        pick(activity, R.id.enable_sounds_action);
        type("RE");
        press(Keyboard.KEYCODE_DELETE, 32);
        assertEquals(1, ShadowToneGenerator.getPlayedTones().size());
    }

    // Stopwatch: paused time does not count; reset restarts a running watch from zero.
    @Test
    public void stopwatchCountsOnlyRunningTime() {
        // Trace: 5 seconds running, the second start is ignored, and pause adds 5000 ms.
        Stopwatch watch = new Stopwatch();
        watch.start();
        advance(5);
        // The 100 seconds that pass while paused are not counted, and the second pause does
        // nothing.
        watch.start();
        watch.pause();
        advance(100);
        // Restarting and running 2 seconds gives stop 5000 + 2000 = 7000 ms.
        watch.pause();
        watch.start();
        advance(2);
        assertEquals(7000, watch.stop());
        // A stop while paused adds nothing, so the 9 seconds are ignored.
        advance(9);
        assertEquals(7000, watch.stop());
        // reset on a running watch zeroes elapsed and rereads the clock, so 3 seconds later stop
        // returns 3000.
        watch.start();
        watch.reset();
        advance(3);
        assertEquals(3000, watch.stop());
    }
}
