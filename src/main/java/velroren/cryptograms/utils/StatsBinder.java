/*
 * Fills the stats panel's three TextViews from the RealmPuzzleStore that the volumes screen
 * provides. attach must be called first to keep the screen and find the views. refreshStats then
 * rereads every count on each call, so it shows current numbers only when called after a change.
 */
package velroren.cryptograms.utils;

import velroren.cryptograms.R;
import velroren.cryptograms.activities.VolumesActivity;
import velroren.cryptograms.contracts.VolumeScreen;
import velroren.cryptograms.data.RealmPuzzleStore;

import android.widget.TextView;

/**
 * Shows the player's statistics in the stats panel of the volumes screen.
 */
public class StatsBinder {
    private VolumeScreen screen;
    private TextView solvedView;
    private TextView fastView;
    private TextView unhintedView;

    public void attach(VolumesActivity activity) {
        screen = activity;
        solvedView = activity.findViewById(R.id.stats_solved);
        fastView = activity.findViewById(R.id.stats_fast);
        unhintedView = activity.findViewById(R.id.stats_unhinted);
    }

    public void refreshStats() {
        // The store is fetched from the screen on each refresh rather than kept.
        RealmPuzzleStore store = screen.getPuzzleStore();
        solvedView.setText(solvedView.getContext().getString(R.string.stats_solved_format,
                store.countPuzzles()));
        // The argument order (all fast solves, this week, recent) must match the placeholders in
        // the format string; the unhinted line below follows the same pattern.
        fastView.setText(fastView.getContext().getString(R.string.stats_fast_format,
                store.countFastSolves(), store.countFastThisWeek(), store.countRecentFastSolves()));
        unhintedView.setText(unhintedView.getContext().getString(R.string.stats_unhinted_format,
                store.countUnhinted(), store.countUnhintedThisWeek(), store.countRecentUnhinted()));
    }
}
