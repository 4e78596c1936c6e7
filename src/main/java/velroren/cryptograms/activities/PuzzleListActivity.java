package velroren.cryptograms.activities;

import velroren.cryptograms.R;
import velroren.cryptograms.activities.base.BaseActivity;
import velroren.cryptograms.adapters.HeaderAdapter;
import velroren.cryptograms.adapters.PuzzleListAdapter;
import velroren.cryptograms.contracts.QuoteClickListener;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.QCategory;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.PuzzleListItem;
import velroren.cryptograms.utils.DialogUtils;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PuzzleListActivity extends BaseActivity implements QuoteClickListener {
    RecyclerView recyclerView;

    private PuzzleListAdapter listAdapter;
    HeaderAdapter sectionAdapter;
    private Volume volume;
    boolean showCategories;

    private boolean hasCategories;
    private boolean solvedPuzzle;
    private boolean changedCurrentPuzzle;
    List<HeaderAdapter.HeaderItem> categorySections;
    List<HeaderAdapter.HeaderItem> difficultySections;
    private List<Quote> quotes = new ArrayList<>();

    @Override
    public void onQuoteSelected(Quote quote, int index) {
        QCategory category = puzzleInteractor.getCategoryForQuote(quote.getId());
        if (category != null) {
            PuzzleState progress = progressRepository.getPuzzle(quote.getId());
            if (progress == null) {
                Intent openPuzzleIntent = new Intent(this, PuzzleActivity.class);
                openPuzzleIntent.putExtra("categoryItem", volume.getCategories().indexOf(category));
                openPuzzleIntent.putExtra("manifestItem", volume.getId());
                openPuzzleIntent.putExtra("puzzleItem", quote.getId());
                startActivityForResult(openPuzzleIntent, 303);
                overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
            } else {
                Intent congratulate = new Intent(this, CongratulationActivity.class);
                congratulate.putExtra("time_taken", progress.getSecondsTaken());
                congratulate.putExtra("hints_taken", progress.getHintsTaken());
                congratulate.putExtra("puzzle", quote.getId());
                congratulate.putExtra("opening_on_currently_solved_puzzle", false);
                startActivityForResult(congratulate, 303);
            }
        }
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        result.putExtra("solved_puzzle", solvedPuzzle);
        result.putExtra("changed_current_puzzleF", changedCurrentPuzzle);
        setResult(RESULT_OK, result);
        super.finish();
    }

    void initData() {
        if (showCategories) {
            quotes = puzzleInteractor.getVolumeQuotes(volume);
        } else {
            if (quotes.isEmpty()) {
                quotes = puzzleInteractor.getVolumeQuotes(volume);
            }
            Collections.sort(quotes,
                    (q1, q2) -> Integer.compare(q1.getDifficulty(), q2.getDifficulty()));
        }

        List<PuzzleListItem> listItems = new ArrayList<>();
        for (Quote quote : quotes) {
            PuzzleState progress = progressRepository.getPuzzle(quote.getId());
            PuzzleListItem item = new PuzzleListItem(quote, progress);
            listItems.add(item);
        }
        listAdapter.setItems(listItems);
    }

    @Override
    public void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        if (code == 303 && result == RESULT_OK && data != null) {
            changedCurrentPuzzle = data.getBooleanExtra("changed_current_puzzleF", changedCurrentPuzzle);
            solvedPuzzle = data.getBooleanExtra("solved_puzzle", solvedPuzzle);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_right);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle_list);

        recyclerView = findViewById(R.id.recyclerview);

        volume = puzzleInteractor.getVolume(getIntent().getExtras().getInt("extra_volume_id"));
        setToolbarTitle(volume.getTitle());
        hideToolbarIcon();

        listAdapter = new PuzzleListAdapter(this, this);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
        }
        List<QCategory> categories = volume.getCategories();

        categorySections = new ArrayList<>();
        difficultySections = new ArrayList<>();
        sectionAdapter = new HeaderAdapter(this, R.layout.section_view, R.id.section_text, listAdapter);
        List<Quote> quotesCopy = puzzleInteractor.getVolumeQuotes(volume);

        int easyCount = 0;
        int mediumCount = 0;
        int hardCount = 0;
        for (Quote quote : quotesCopy) {
            if (quote.getDifficulty() == 1) {
                easyCount++;
            } else if (quote.getDifficulty() == 2) {
                mediumCount++;
            } else if (quote.getDifficulty() == 3) {
                hardCount++;
            }
        }


        if (easyCount > 0) {
            difficultySections.add(new HeaderAdapter.HeaderItem(0, "Easier"));
        }
        if (mediumCount > 0) {
            difficultySections.add(new HeaderAdapter.HeaderItem(easyCount, "Medium"));
        }
        if (hardCount > 0) {
            difficultySections.add(new HeaderAdapter.HeaderItem(easyCount + mediumCount, "Harder"));
        }


        if (recyclerView != null) {
            if (categories == null || categories.get(0).getTitle().contains("Puzzles")) {
                sectionAdapter.setHeaders(difficultySections);
            } else {
                hasCategories = true;
                int count = 0;
                for (QCategory c : categories) {
                    categorySections.add(new HeaderAdapter.HeaderItem(count, c.getTitle()));
                    quotesCopy.addAll(c.getQuotes());
                    count += c.getQuotes().size();
                }
                if (PuzzlePreferences.getShowCategories(this)) {
                    sectionAdapter.setHeaders(categorySections);
                    showCategories = true;
                } else {
                    sectionAdapter.setHeaders(difficultySections);
                }
            }
            recyclerView.setAdapter(sectionAdapter);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (hasCategories) {
            MenuItem toggleCategories = menu.add(R.string.show_categories).setCheckable(true).setChecked(true);
            toggleCategories.setOnMenuItemClickListener(item -> {
                item.setChecked(!item.isChecked());
                if (item.isChecked()) {
                    showCategories = true;
                    item.setIcon(R.drawable.ic_hide_categories);
                    sectionAdapter.setHeaders(categorySections);
                    sectionAdapter.notifyDataSetChanged();
                    PuzzlePreferences.setShowCategories(this, true);
                } else {
                    showCategories = false;
                    item.setIcon(R.drawable.ic_show_categories);
                    sectionAdapter.setHeaders(difficultySections);
                    sectionAdapter.notifyDataSetChanged();
                    PuzzlePreferences.setShowCategories(this, false);
                }
                initData();
                return true;
            });

            if (PuzzlePreferences.getShowCategories(this)) {
                toggleCategories.setChecked(true);
                toggleCategories.setIcon(R.drawable.ic_hide_categories);
            } else {
                toggleCategories.setChecked(false);
                toggleCategories.setIcon(R.drawable.ic_show_categories);
            }
            toggleCategories.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        MenuItem reset = menu.add(R.string.clear_puzzles);
        reset.setOnMenuItemClickListener(item -> {
            DialogUtils.showConfirmDialog(PuzzleListActivity.this, getString(R.string.erase_volume_confirm), (dialog, which) -> {
                progressRepository.clearVolume(volume.getId());
                initData();
            });
            return true;
        });
        reset.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

        return super.onCreateOptionsMenu(menu);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onResume() {
        super.onResume();
        initData();
        invalidateOptionsMenu();
    }

}
