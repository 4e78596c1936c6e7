/*
 * Tests the puzzle list screen reached from the volumes screen, and separately checks
 * HeaderAdapter, the stored current puzzle and AuthorNameResolver. Progress is written straight
 * into the Realm state store before a list opens. Screens are measured and laid out at a fixed
 * width so their RecyclerViews create child rows, which rows() then reads as either headers with
 * their position or an author plus the result icon's resource name. The volumes controller is kept
 * in a field so a test can hand the list's result back to it and restart it.
 */
package velroren.cryptograms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;

import io.realm.Realm;
import velroren.cryptograms.activities.IntroActivity;
import velroren.cryptograms.activities.PuzzleListActivity;
import velroren.cryptograms.activities.VolumesActivity;
import velroren.cryptograms.adapters.HeaderAdapter;
import velroren.cryptograms.adapters.PuzzleListAdapter;
import velroren.cryptograms.data.RealmPuzzleStore;
import velroren.cryptograms.data.models.PuzzleState;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.presentation.models.PuzzleListItem;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.utils.AuthorNameResolver;
import velroren.cryptograms.utils.CanvasUtils;
import velroren.cryptograms.utils.RealmManager;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

@RunWith(RobolectricTestRunner.class)
public class PuzzleListTest {

    /**
     * Clears any ownership set by a test; here it runs only after each test, since every test sets
     * ownership itself when it needs it.
     */
    @After
    public void unpaid() {
        PurchasingService.reset();
    }


    /**
     * Opens the same state Realm the app uses, so states saved here appear in the list and counts
     * read here reflect the app's changes.
     */
    private final RealmPuzzleStore store = new RealmPuzzleStore(Realm.getInstance(RealmManager.getStateRealm()));
    private ActivityController<VolumesActivity> volumes;

    /**
     * A RecyclerView only creates child views during layout, so the decor view is measured exactly
     * 1080 pixels wide and at most 20000 high, then laid out at its measured height; the tall
     * bound lets every row of a short list exist as a child at once. Idling first applies pending
     * posted updates.
     */
    private static void show(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
    }

    /**
     * Goes intro, volumes screen, then a tap on the row's puzzle count. The volumes screen is
     * paused and stopped as it would be when leaving it, so a later restart and resume mirror
     * returning to it. The list is built from the intent started for a result.
     */
    private PuzzleListActivity openList(int row) {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        volumes = Robolectric.buildActivity(VolumesActivity.class, shadowOf(intro).getNextStartedActivity()).setup();
        show(volumes.get());
        RecyclerView rows = volumes.get().findViewById(R.id.recycler_view);
        rows.getChildAt(row).findViewById(R.id.puzzles_count).performClick();
        volumes.pause().stop();
        return listFor(shadowOf(volumes.get()).getNextStartedActivityForResult().intent);
    }

    /**
     * Also used to build a second list from an earlier list's intent, which shows what a reopened
     * list remembers.
     */
    private static PuzzleListActivity listFor(Intent intent) {
        PuzzleListActivity list = Robolectric.buildActivity(PuzzleListActivity.class, intent).setup().get();
        show(list);
        return list;
    }

    /**
     * With full layout, child index equals adapter position, so headers (the section_text view)
     * print as their position, "#" and title. Other rows print the author followed by the entry
     * name of the icon's resource with its first three characters dropped.
     */
    private static List<String> rows(Activity list) {
        RecyclerView view = list.findViewById(R.id.recyclerview);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < view.getChildCount(); i++) {
            View row = view.getChildAt(i);
            if (row.getId() == R.id.section_text) {
                out.add(i + "# " + ((TextView) row).getText());
            } else {
                ImageView icon = row.findViewById(R.id.difficulty_key);
                out.add(((TextView) row.findViewById(R.id.puzzle_author)).getText() + " " + list.getResources()
                        .getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId()).substring(3));
            }
        }
        return out;
    }

    /**
     * Keeps only header rows, told apart by the "#" that rows() adds to them.
     */
    private static List<String> headers(Activity list) {
        return rows(list).stream().filter(row -> row.contains("#")).collect(Collectors.toList());
    }

    private static Menu menu(Activity list) {
        return ((Toolbar) list.findViewById(R.id.toolbar)).getMenu();
    }

    /**
     * Runs the menu item at this index as if chosen, then lays the screen out again so the changed
     * rows become children.
     */
    private static void click(Activity list, int index) {
        ((MenuBuilder) menu(list)).performItemAction(menu(list).getItem(index), 0);
        show(list);
    }

    /**
     * Each saved state records 100 seconds and 0 hints, with its volume and fast time set on top.
     */
    private void save(int quoteId, int volumeId, int fastTimeSeconds) {
        PuzzleState state = new PuzzleState(quoteId, 100, 0);
        state.setVolumeId(volumeId);
        state.setFastTime(fastTimeSeconds);
        store.save(state);
    }

    // Puzzle list of volume 1: difficulty headers, icons by difficulty, trophy or checkmark by result.
    @Test
    public void volumeOneShowsDifficultyHeadersAndResultIcons() {
        // Both quotes took 100 seconds: against a fast time of 100 the row shows a trophy, against
        // 99 a checkmark. Headers sit at positions 0, 4 and 8, and volume 1's menu has a single
        // item.
        save(101, 1, 100);
        save(104, 1, 99);
        PuzzleListActivity list = openList(0);
        assertEquals(Arrays.asList("0# Easier", "William Shakespeare trophy", "Benjamin Franklin non_starting_easy",
                "Benjamin Franklin non_starting_easy", "4# Medium", "Mark Twain checkmark",
                "Abraham Lincoln non_starting_medium", "Alexander Pope non_starting_medium", "8# Harder",
                "William Shakespeare non_starting_hard", "Ralph Waldo Emerson non_starting_hard"), rows(list));
        assertEquals(1, menu(list).size());
    }

    // Puzzle list of volume 2: category headers, the menu toggle to difficulty headers is remembered.
    @Test
    public void volumeTwoTogglesCategoryHeadersAndRemembers() {
        // Volume 2 is owned first so its row is unlocked and can open a list.
        PurchasingService.setOwned("cryptov2", ProductType.ENTITLED);
        PuzzleListActivity list = openList(1);
        assertEquals(Arrays.asList("0# Wit and Humor", "5# Wisdom", "9# Life"), headers(list));
        // The first menu item is checked while category headers show; choosing it switches to
        // difficulty headers.
        assertTrue(menu(list).getItem(0).isChecked());
        click(list, 0);
        List<String> byDifficulty = Arrays.asList("0# Easier", "4# Medium", "8# Harder");
        assertEquals(byDifficulty, headers(list));
        // A new list built from the same intent still shows difficulty headers with the item
        // unchecked, so the choice outlives the activity instance.
        list = listFor(list.getIntent());
        assertEquals(byDifficulty, headers(list));
        assertFalse(menu(list).getItem(0).isChecked());
        click(list, 0);
        assertEquals(Arrays.asList("0# Wit and Humor", "5# Wisdom", "9# Life"), headers(list));
    }

    // Puzzle list: "clear puzzles" after confirmation empties the volume's progress; back returns to the volumes screen.
    @Test
    public void clearPuzzlesEmptiesVolumeAndBackReturnsToVolumes() {
        // One state in each of volumes 1 and 2; clearing from volume 1's list must remove only the
        // first.
        save(101, 1, 100);
        save(201, 2, 100);
        PuzzleListActivity list = openList(0);
        // In volume 1's list the single menu item is clear puzzles, and its confirmation dialog's
        // positive button runs the clear.
        click(list, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        show(list);
        assertEquals(1, store.countPuzzles());
        assertEquals("William Shakespeare non_starting_easy", rows(list).get(1));
        // Finishing the list yields RESULT_OK; that result is passed to the volumes screen, which
        // is then restarted and resumed before row 0's puzzle count is read.
        list.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        shadowOf(volumes.get()).receiveResult(list.getIntent(), shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        volumes.restart().resume();
        show(volumes.get());
        RecyclerView rows = volumes.get().findViewById(R.id.recycler_view);
        assertEquals("8", ((TextView) rows.getChildAt(0).findViewById(R.id.puzzles_count)).getText().toString());
    }

    // HeaderAdapter: headers sorted before their wrapped index, positions mapped both ways, hidden with an empty list.
    @Test
    public void headerAdapterPlacesHeadersAndMapsPositions() {
        Context context = RuntimeEnvironment.getApplication();
        // The wrapped adapter starts empty, so the headers below are set before any items exist.
        PuzzleListAdapter wrapped = new PuzzleListAdapter(context, null);
        HeaderAdapter adapter = new HeaderAdapter(context, R.layout.section_view, R.id.section_text, wrapped);
        // Headers are ordered by wrapped index, with b kept before c at the same index. With five
        // items the layout is: header a, items 0 to 2, headers b and c, items 3 and 4, eight
        // positions in all, where -1 marks a header.
        adapter.setHeaders(new ArrayList<>(Arrays.asList(new HeaderAdapter.HeaderItem(3, "b"),
                new HeaderAdapter.HeaderItem(0, "a"), new HeaderAdapter.HeaderItem(3, "c"))));
        // With no wrapped items the headers are hidden as well and the count is 0.
        assertEquals(0, adapter.getItemCount());
        wrapped.setItems(Collections.nCopies(5, new PuzzleListItem(null, null)));
        assertEquals(8, adapter.getItemCount());
        List<Integer> mapped = new ArrayList<>();
        for (int i = 0; i < 8; i++) mapped.add(adapter.toWrappedPosition(i));
        // Position 5 binds header c, and a wrapped row at position 6 reports view type 1.
        assertEquals(Arrays.asList(-1, 0, 1, 2, -1, -1, 3, 4), mapped);
        HeaderAdapter.HeaderViewHolder header = (HeaderAdapter.HeaderViewHolder)
                adapter.onCreateViewHolder(new FrameLayout(context), adapter.getItemViewType(5));
        adapter.onBindViewHolder(header, 5);
        assertEquals("c", header.title.getText().toString());
        assertEquals(1, adapter.getItemViewType(6));
        List<String> events = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                events.add("all");
            }

            @Override
            public void onItemRangeChanged(int start, int count) {
                events.add(start + "+" + count);
            }
        });
        // Wrapped changes are shifted past the headers before them: item 3 has three headers
        // ahead, giving position 6. The range starting at 2 with count 2 spans headers b and c, so
        // it is forwarded as positions 3 to 6. An insertion is forwarded as a full change.
        wrapped.notifyItemChanged(3);
        wrapped.notifyItemRangeChanged(2, 2);
        wrapped.notifyItemInserted(5);
        assertEquals(Arrays.asList("6+1", "3+4", "all"), events);
        // Emptying the wrapped adapter hides the headers again.
        wrapped.setItems(Collections.emptyList());
        assertEquals(0, adapter.getItemCount());
    }

    // Current puzzle: stored as JSON and read back; null clears it.
    @Test
    public void currentPuzzleSurvivesStoreAndReadBack() {
        Context context = RuntimeEnvironment.getApplication();
        // Only volume, quote and category are compared after the read back; setting null removes
        // the stored puzzle.
        PuzzlePreferences.setCurrentPuzzle(context, new UnresolvedQuote(2, 205, 1, 4));
        UnresolvedQuote back = PuzzlePreferences.getCurrentPuzzle(context);
        assertEquals(Arrays.asList(2, 205, 1), Arrays.asList(back.getVolumeId(), back.getQuoteId(), back.getCategoryIndex()));
        PuzzlePreferences.setCurrentPuzzle(context, null);
        assertNull(PuzzlePreferences.getCurrentPuzzle(context));
    }

    // Author names: the author's name, else the quote's author name, else "Unknown author".
    @Test
    public void authorNameFallsBack() {
        AuthorNameResolver names = new AuthorNameResolver(RuntimeEnvironment.getApplication());
        // The author object's name comes first, an empty one falls back to authorName, and a quote
        // with neither gets the "Unknown author" text.
        assertEquals("Ann", names.getAuthorDisplayName(quote("{\"authorName\":\"Bo\",\"author\":{\"name\":\"Ann\"}}")));
        assertEquals("Bo", names.getAuthorDisplayName(quote("{\"authorName\":\"Bo\",\"author\":{\"name\":\"\"}}")));
        assertEquals("Unknown author", names.getAuthorDisplayName(quote("{}")));
    }

    /**
     * Parses through the app's shared Gson so the JSON field names map the way the app maps them.
     */
    private static Quote quote(String json) {
        return CanvasUtils.getGson().fromJson(json, Quote.class);
    }
}
