/*
 * Runs at launch before the volumes screen. It moves an old sound flag into SoundManager, then
 * copies any states from the local puzzle store into the progress repository with their volume id
 * and average time filled in. Next it saves a purchased VolumeState for each free or enabled
 * volume. Only when that save reports back does it open VolumesActivity and finish. The stopped
 * and openPending flags defer the navigation when that callback arrives while the activity is
 * stopped, and onStart then performs it.
 */
package velroren.cryptograms.activities;

import velroren.cryptograms.App;
import velroren.cryptograms.R;
import velroren.cryptograms.activities.base.BaseActivity;
import velroren.cryptograms.data.Repositories;
import velroren.cryptograms.data.RepositoryCallback;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.data.models.VolumeState;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {

    boolean stopped = false;
    // Set when the save ends while stopped, so that onStart opens the volumes screen.
    boolean openPending = false;

    /**
     * Moves the legacy "sound_enable" flag (default true) into the sound manager, then removes the
     * key so the migration runs only once.
     */
    private void migrateSoundPreference() {
        SharedPreferences defaultPreferences = getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
        if (defaultPreferences.contains("sound_enable")) {
            boolean soundEnabled = defaultPreferences.getBoolean("sound_enable", true);
            App.getSoundManager().setSoundEnabled(this, soundEnabled);
            defaultPreferences.edit()
                    .remove("sound_enable")
                    .apply();
        }
    }

    private void syncPuzzleStates() {
        // An empty local store leaves nothing to copy, so the volume states are saved at once.
        List<PuzzleState> statesList = Repositories.getLocalPuzzleStore().getAllPuzzles();
        if (statesList.isEmpty()) {
            initVolumeStates();
        } else {
            // Matches each state to its quote by id across every volume. A state whose puzzle id
            // matches no quote keeps its own volume id and fast time. The work grows as volumes ×
            // quotes × states.
            for (Volume vol : puzzleInteractor.getVolumes()) {
                for (Quote quote : puzzleInteractor.getVolumeQuotes(vol)) {
                    for (PuzzleState state : statesList) {
                        if (quote.getId() == state.getPuzzleId()) {
                            state.setVolumeId(vol.getId());
                            state.setFastTime(quote.getAverageTime());
                        }
                    }
                }
            }
            this.progressRepository.saveAll(statesList, new RepositoryCallback() {
                @Override
                public void onSuccess() {
                    // The local store is cleared only after a successful save, so after an error
                    // it still holds its states. Volume states are saved on both paths.
                    Repositories.getLocalPuzzleStore().clear();
                    initVolumeStates();
                }

                @Override
                public void onError(Throwable t) {
                    t.printStackTrace();
                    initVolumeStates();
                }
            });
        }
    }

    void openVolumes() {
        Intent intent = new Intent(this, VolumesActivity.class);
        startActivity(intent);
        finish();
    }

    void initVolumeStates() {
        List<VolumeState> items = new ArrayList<>();
        for (Volume vol : puzzleInteractor.getVolumes()) {
            // A volume counts as owned when it has no in-app purchase key or PuzzlePreferences
            // marks it as enabled.
            if (TextUtils.isEmpty(vol.getIapKey()) || PuzzlePreferences.isPuzzleEnabled(this, vol.getId())) {
                VolumeState item = new VolumeState();
                item.purchase(vol.getId());
                items.add(item);
            }
        }
        this.statsRepository.saveVolumeStates(items, new RepositoryCallback() {
            @Override
            public void onSuccess() {
                // After onStop the callbacks leave the volumes screen to onStart.
                if (stopped) {
                    // Navigation is held back while stopped, and onStart calls openVolumes once
                    // the activity starts again.
                    openPending = true;
                    return;
                }
                openVolumes();
            }

            @Override
            public void onError(Throwable t) {
                // On this path the error is not printed when the activity is stopped, and the
                // volumes still open later from onStart.
                if (stopped) {
                    openPending = true;
                    return;
                }
                t.printStackTrace();
                openVolumes();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        migrateSoundPreference();
        syncPuzzleStates();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The flag is cleared before the pending check, so any later callback navigates directly.
        stopped = false;
        if (openPending) {
            openVolumes();
        }
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

}
