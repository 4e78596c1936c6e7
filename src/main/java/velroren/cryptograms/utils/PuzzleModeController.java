/*
 * Drives the puzzle-mode panel of VolumesActivity, which it reads through the VolumeScreen
 * interface. attach must run before reload or play: it finds the views, wires the play button and
 * fills the order and difficulty spinners from PuzzlePreferences. reload takes the current puzzle
 * from preferences. When none is stored, it asks the quote repository for the next unresolved
 * quote of the selected volume and stores that. Changing either spinner clears the stored puzzle
 * and reloads. play starts PuzzleActivity for the current puzzle.
 */
package velroren.cryptograms.utils;

import velroren.cryptograms.R;
import velroren.cryptograms.activities.PuzzleActivity;
import velroren.cryptograms.activities.VolumesActivity;
import velroren.cryptograms.contracts.VolumeScreen;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * The puzzle-mode panel of the volumes screen: the next puzzle of the selected volume, the play
 * button, and the puzzle order and unlimited difficulty choices. Unlimited mode is volume 0.
 */
public class PuzzleModeController {
    private VolumesActivity activity;
    private VolumeScreen screen;
    /**
     * Null before reload, or when the repository finds no unresolved quote; play ignores taps
     * while it is null.
     */
    private UnresolvedQuote current;

    private TextView volumeTitleView;
    private TextView statusView;
    private Spinner orderSpinner;
    private Spinner difficultySpinner;
    private View difficultyLabel;

    public void attach(VolumesActivity activity) {
        this.activity = activity;
        screen = activity;
        volumeTitleView = activity.findViewById(R.id.mode_volume_title);
        statusView = activity.findViewById(R.id.mode_status);
        orderSpinner = activity.findViewById(R.id.mode_order_spinner);
        difficultySpinner = activity.findViewById(R.id.mode_difficulty_spinner);
        difficultyLabel = activity.findViewById(R.id.mode_difficulty_label);
        Button playButton = activity.findViewById(R.id.mode_play_button);
        playButton.setOnClickListener(v -> play());

        setupSpinner(orderSpinner, R.array.puzzle_orders, PuzzlePreferences.getPuzzleOrder(activity));
        orderSpinner.setOnItemSelectedListener(new ChoiceListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // setSelection during setup can fire this with the stored position. Comparing
                // against the preference keeps that call from clearing the current puzzle.
                if (position == PuzzlePreferences.getPuzzleOrder(activity)) {
                    return;
                }
                PuzzlePreferences.setPuzzleOrder(activity, position);
                restart();
            }
        });

        setupSpinner(difficultySpinner, R.array.unlimited_difficulties,
                PuzzlePreferences.getUnlimitedPuzzlesMode(activity));
        difficultySpinner.setOnItemSelectedListener(new ChoiceListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same guard as for the order spinner, so only a real change restarts.
                if (position == PuzzlePreferences.getUnlimitedPuzzlesMode(activity)) {
                    return;
                }
                PuzzlePreferences.setUnlimitedPuzzlesMode(activity, position);
                restart();
            }
        });
    }

    /**
     * Shows the stored current puzzle, or else finds the next unsolved one for the selected volume
     * and stores it as the current puzzle.
     */
    public void reload() {
        current = PuzzlePreferences.getCurrentPuzzle(activity);
        if (current == null) {
            // The repository is asked only when nothing is stored. Its answer, possibly null, is
            // stored so later reloads reuse it.
            current = screen.getQuoteRepository().findUnresolvedQuote(screen.getSelectedVolume());
            PuzzlePreferences.setCurrentPuzzle(activity, current);
        }

        int volumeId = screen.getSelectedVolume();
        // Volume 0 has no repository volume, so its title comes from a string resource.
        if (volumeId == 0) {
            volumeTitleView.setText(R.string.unlimited_puzzles_title);
        } else {
            volumeTitleView.setText(screen.getQuoteRepository().getVolume(volumeId).getTitle());
        }

        // The status names the quote's author through AuthorNameResolver's fallbacks. With no
        // current puzzle or no matching quote, it shows the nothing-left message instead.
        Quote quote = current == null ? null : screen.getQuoteRepository().getQuote(current.getQuoteId());
        if (quote != null) {
            statusView.setText(activity.getString(R.string.mode_next_format,
                    new AuthorNameResolver(activity).getAuthorDisplayName(quote)));
        } else {
            statusView.setText(R.string.mode_nothing_left);
        }

        // The difficulty choice applies only to unlimited mode; its label copies the spinner's
        // visibility.
        difficultySpinner.setVisibility(isUnlimited() ? View.VISIBLE : View.GONE);
        difficultyLabel.setVisibility(difficultySpinner.getVisibility());
    }

    public boolean isUnlimited() {
        return screen.getSelectedVolume() == 0;
    }

    /**
     * Turning unlimited on selects volume 0. Turning it off moves to volume 1 only when unlimited
     * is selected; otherwise the selection stays.
     */
    public void setUnlimited(boolean on) {
        if (on) {
            screen.selectVolume(0);
        } else if (isUnlimited()) {
            screen.selectVolume(1);
        }
    }

    private void play() {
        if (current == null) {
            return;
        }
        Intent intent = new Intent(activity, PuzzleActivity.class);
        // The extra keys and request code 303 must match what PuzzleActivity and the volumes
        // screen read. "manifestItem" carries the volume id.
        intent.putExtra("categoryItem", current.getCategoryIndex());
        intent.putExtra("manifestItem", current.getVolumeId());
        intent.putExtra("puzzleItem", current.getQuoteId());
        activity.startActivityForResult(intent, 303);
    }

    private void restart() {
        // Clearing the stored puzzle first makes reload search again under the new order or
        // difficulty.
        PuzzlePreferences.setCurrentPuzzle(activity, null);
        reload();
    }

    private void setupSpinner(Spinner spinner, int arrayId, int selection) {
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(activity, arrayId,
                android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The stored preference value is used as the spinner position, so the resource array's
        // order must match the saved values.
        spinner.setSelection(selection);
    }

    /**
     * Gives both spinner listeners an empty onNothingSelected, so each only implements
     * onItemSelected.
     */
    private abstract static class ChoiceListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
