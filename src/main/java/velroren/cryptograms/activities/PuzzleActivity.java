/*
 * Hosts one cryptogram. onCreate reads the quote id, volume id and category index from the extras
 * and records the puzzle as current in PuzzlePreferences. It keeps a cipher that survives
 * recreation through the saved instance state. setupPuzzle gives PuzzleView a new PuzzleState, the
 * quote with that cipher and a custom keyboard, and listens for scroll and solve events. On a
 * solve, the state is saved through progressRepository and CongratulationActivity is started for
 * result. An OK result from that screen is passed on to this activity's caller.
 */
package velroren.cryptograms.activities;

import velroren.cryptograms.R;
import velroren.cryptograms.activities.base.BaseActivity;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.QCategory;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.QuoteEditor;
import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.utils.AuthorNameResolver;
import velroren.cryptograms.utils.DialogUtils;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;
import velroren.cryptograms.views.PuzzleView;
import velroren.cryptograms.views.keyboard.KeyboardController;
import velroren.cryptograms.views.keyboard.KeyboardViewCustom;

import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ScrollView;

import androidx.annotation.Nullable;

import java.util.Date;

public class PuzzleActivity extends BaseActivity {

    PuzzleView puzzleView;
    ScrollView scrollView;
    KeyboardViewCustom keyboardView;
    @Nullable
    Volume volume;
    @Nullable
    QCategory category;
    Quote quote;
    PuzzleState puzzleState;

    /**
     * Kept in a field so that onSaveInstanceState can store it, which keeps the letter mapping
     * unchanged after recreation.
     */
    private char[] cipher;
    Menu menu;

    private void setupPuzzle() {
        // The state starts with only the quote id. Volume, date and fast time are filled in by
        // onSolved before saving.
        puzzleState = new PuzzleState(quote.getId());
        puzzleView.setPuzzleState(puzzleState);
        puzzleView.setQuote(quote, cipher);
        puzzleView.setShowFrequencies(PuzzlePreferences.getFrequenciesEnable(this));

        KeyboardController keyboardController = new KeyboardController();
        TypedValue v = new TypedValue();
        // Reads the keyboard height factor from a dimension resource as a raw float, resolving
        // references.
        getResources().getValue(R.dimen.keyboard_height_modificator, v, true);
        float heightMod = v.getFloat();
        keyboardController.setup(this, keyboardView, heightMod);
        keyboardController.setKeyPressListener(key -> {
            // Key code 32 undoes, the delete key removes a letter, and any other key types the
            // first character of its label.
            if (key.codes[0] == 32) {
                puzzleView.undo();
            } else if (key.codes[0] == Keyboard.KEYCODE_DELETE) {
                puzzleView.deleteLetter();
            } else {
                final char letter = key.label.charAt(0);
                puzzleView.typeLetter(letter);
            }
        });
        puzzleView.setKeyboard(keyboardController);
        puzzleView.setOnStateChangedListener(new PuzzleView.OnStateChangedListener() {
            @Override
            public void onScrolled(int position) {
                // Scrolls when the reported position is past the view's height or above the
                // current scroll offset. For example, with a height of 800 and position 1000 it
                // scrolls to 1000, and with scrollY 300 and position 100 it scrolls to 100.
                if (scrollView.getHeight() < position || scrollView.getScrollY() > position) {
                    scrollView.scrollTo(0, position);
                }
            }

            @Override
            public void onSolved(int time, int hint) {
                puzzleState.setPuzzleId(quote.getId());
                // A quote opened outside a volume is saved with volume id 0, the same value
                // onCreate uses for that case.
                puzzleState.setVolumeId(volume == null ? 0 : volume.getId());
                puzzleState.setLastModified(new Date());
                puzzleState.setFastTime(quote.getAverageTime());

                progressRepository.save(puzzleState);
                openCongratulation(time, hint, quote, category == null ? "Puzzles" : category.getTitle());
            }
        });
    }

    void openCongratulation(int time, int hint, Quote quote, String categoryTitle) {
        Intent intent = new Intent(this, CongratulationActivity.class);
        intent.putExtra("time_taken", time);
        intent.putExtra("hints_taken", hint);
        intent.putExtra("puzzle", quote.getId());
        intent.putExtra("opening_on_currently_solved_puzzle", true);
        // Request code 303 is matched in onActivityResult.
        startActivityForResult(intent, 303);
    }

    void setPuzzleChangedResult() {
        Intent intent = new Intent();
        intent.putExtra("changed_current_puzzleF", true);
        setResult(RESULT_OK, intent);
    }

    public void bindViews() {
        puzzleView = findViewById(R.id.puzzle_view);
        scrollView = findViewById(R.id.scroll_view_puzzle);
        keyboardView = findViewById(R.id.keyboard_view);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // CongratulationActivity returns OK when it was opened just after the solve or after a
        // restart there. Its intent is forwarded as this activity's result, and the board closes
        // as well.
        if (requestCode == 303 && resultCode == RESULT_OK) {
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Leaving needs no prompt when PuzzleView reports the board as auto-solved or without
        // letters. Otherwise, confirming deletes the quote's saved progress before going back.
        if (puzzleView.isAutoSolved() || puzzleView.hasNoLetters()) {
            setPuzzleChangedResult();
            super.onBackPressed();
        } else {
            DialogUtils.showConfirmDialog(this, "Clear this puzzle?",
                    (dialog, which) -> {
                        progressRepository.deleteById(quote.getId());
                        setPuzzleChangedResult();
                        PuzzleActivity.super.onBackPressed();
                        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so they come before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        bindViews();

        if (getIntent().getExtras() == null) {
            finish();
            return;
        }
        // The category index defaults to −1 and is used only when the volume id is not 0.
        int categoryIndex = getIntent().getExtras().getInt("categoryItem", -1);
        int quoteId = getIntent().getExtras().getInt("puzzleItem");
        quote = puzzleInteractor.getQuote(quoteId);
        if (quote == null) {
            Log.d("PuzzleActivity", "Quote is null with id " + quoteId);
            setResult(RESULT_CANCELED, null);
            finish();
            return;
        }

        int volumeId = getIntent().getExtras().getInt("manifestItem");
        // Volume id 0 means the quote was opened outside a volume, so only its id is stored as
        // the current puzzle. Otherwise the volume, category index and the quote's position in the
        // volume are stored.
        if (volumeId == 0) {
            PuzzlePreferences.setCurrentPuzzle(this, new UnresolvedQuote(quoteId));
        } else {
            volume = puzzleInteractor.getVolume(volumeId);
            // The category comes from the volume's list by index. The quote's position is its
            // indexOf in the volume's quotes, which is −1 if the quote is not in that list.
            category = volume.getCategories().get(categoryIndex);
            PuzzlePreferences.setCurrentPuzzle(this, new UnresolvedQuote(volumeId, quoteId, categoryIndex, puzzleInteractor.getVolumeQuotes(volume).indexOf(quote)));
        }

        // A new cipher is made on first creation. After recreation the cipher saved in
        // onSaveInstanceState is used.
        cipher = savedInstanceState == null ? QuoteEditor.generateCipher() : savedInstanceState.getCharArray("cipher");

        hideToolbarIcon();
        setupPuzzle();
        setToolbarTitle(new AuthorNameResolver(this).getAuthorDisplayName(quote));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.menu = menu;
        // An auto-solved board restored after recreation keeps only the close menu.
        if (puzzleView.isAutoSolved()) {
            getMenuInflater().inflate(R.menu.close_puzzle_menu, menu);
            return super.onCreateOptionsMenu(menu);
        }
        getMenuInflater().inflate(R.menu.puzzle_help_menu, menu);
        MenuItem frequenciesItem = menu.findItem(R.id.show_frequencies_action);
        // Only the off case is adjusted here, by unchecking the item and switching to the off
        // icon.
        if (!PuzzlePreferences.getFrequenciesEnable(this)) {
            frequenciesItem.setChecked(false);
            frequenciesItem.setIcon(R.drawable.ic_freq_off);
        }
        inflateSoundsMenu(menu);
        getMenuInflater().inflate(R.menu.puzzle_actions_menu, menu);
        inflateAboutMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            puzzleView.deleteLetter();
            return true;
        } else {
            // getUnicodeChar gives 0 for non-printing keys, so those fail the A–Z test and fall
            // through to the D-pad checks or the superclass.
            char c = (char) event.getUnicodeChar();
            c = Character.toUpperCase(c);
            if (c >= 'A' && c <= 'Z') {
                puzzleView.typeLetter(c);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                puzzleView.selectPrevious();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                puzzleView.selectNext();
                return true;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.restart_puzzle_action:
                DialogUtils.showDialog(PuzzleActivity.this
                        , getString(R.string.restart_puzzle_message), getString(android.R.string.ok)
                        , (dialog, which) -> puzzleView.reset(),
                        getString(android.R.string.cancel)
                        , (dialog, which) -> dialog.dismiss());
                return true;
            case R.id.solve_puzzle_action:
                DialogUtils.showDialog(PuzzleActivity.this, getString(R.string.solve_puzzle_message), getString(android.R.string.ok), (dialog, which) -> {
                    // Auto-solving replaces the whole menu with the close menu, the same menu
                    // onCreateOptionsMenu shows for an auto-solved board.
                    menu.clear();
                    getMenuInflater().inflate(R.menu.close_puzzle_menu, menu);
                    puzzleView.autoSolve();
                }, getString(android.R.string.cancel), (dialog, which) -> dialog.dismiss());
                return true;
            case R.id.show_frequencies_action:
                // Flips the check, updates the icon, stores the new value, then reads it back from
                // preferences to drive PuzzleView.
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.ic_freq_on : R.drawable.ic_freq_off);
                PuzzlePreferences.setFrequenciesEnable(PuzzleActivity.this, item.isChecked());
                puzzleView.setShowFrequencies(PuzzlePreferences.getFrequenciesEnable(PuzzleActivity.this));
                return true;
            case R.id.show_hint_action:
                puzzleView.hint();
                return true;
            case R.id.close_puzzle_action:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The solve timer runs only while the activity is in the foreground and is resumed in
        // onResume.
        puzzleView.pauseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        puzzleView.resumeTimer();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The cipher is put before super stores the rest of the state, and onCreate reads it back
        // under the same key.
        outState.putCharArray("cipher", cipher);
        super.onSaveInstanceState(outState);
    }
}
