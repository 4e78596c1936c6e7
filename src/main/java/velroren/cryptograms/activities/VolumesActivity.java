package velroren.cryptograms.activities;

import velroren.cryptograms.R;
import velroren.cryptograms.activities.base.BaseActivity;
import velroren.cryptograms.adapters.VolumeAdapter;
import velroren.cryptograms.decoration.ListDividerDecoration;
import velroren.cryptograms.subscription.SubscriptionListener;
import velroren.cryptograms.volume.VolumeItem;
import velroren.cryptograms.contracts.VolumeListView;
import velroren.cryptograms.contracts.VolumeScreen;
import velroren.cryptograms.data.QuoteRepository;
import velroren.cryptograms.data.RealmPuzzleStore;
import velroren.cryptograms.data.RepositoryCallback;
import velroren.cryptograms.data.models.QCategory;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;
import velroren.cryptograms.presentation.models.UnresolvedQuote;
import velroren.cryptograms.presentation.models.VolumeInfo;
import velroren.cryptograms.utils.DialogUtils;
import velroren.cryptograms.utils.PuzzleModeController;
import velroren.cryptograms.utils.StatsBinder;
import velroren.cryptograms.utils.UiThread;
import velroren.cryptograms.utils.UnlimitedSku;
import velroren.cryptograms.utils.preferences.PuzzlePreferences;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.billing.ProductListener;
import app.billing.PurchaseListener;
import lib.common.billing.BillingHelper;

import io.realm.RealmList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VolumesActivity extends BaseActivity implements PurchaseListener, ProductListener, VolumeListView, VolumeScreen {
    RecyclerView recyclerView;

    final PuzzleModeController modeController = new PuzzleModeController();
    private final StatsBinder statsBinder = new StatsBinder();
    final UnlimitedSku productIds = new UnlimitedSku();

    private List<Volume> volumes;
    private List<List<Quote>> volumeQuotes;
    List<VolumeItem> items;
    Map<String, String> prices;

    VolumeAdapter adapter;

    private boolean hasVolumes;

    // The unlimited entry takes the first list position only when it is owned
    private int adjustPosition(int requestedPosition) {
        int result = requestedPosition;
        if (!statsRepository.isAllPurchased()) {
            result = result - 1;
        }
        if (result == -1) {
            return 0;
        }
        return result;
    }

    private void purchaseVolume(VolumeItem item) {
        BillingHelper.purchase(this, item.getVolume().getIapKey(), item.getVolume().getId());
    }

    private boolean isUnlocked(int id) {
        return statsRepository.isVolumePurchased(id) || statsRepository.isAllPurchased();
    }

    // ROT13 on ASCII letters, other characters are kept
    private String rotate13(String text) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch >= 'A' && ch <= 'M' || ch >= 'a' && ch <= 'm') {
                ch += 13;
            } else if (ch >= 'N' && ch <= 'Z' || ch >= 'n' && ch <= 'z') {
                ch -= 13;
            }
            builder.append(ch);
        }
        return builder.toString();
    }

    private void showVolumeUnlocked(String iapKey) {
        Integer itemId = null;
        if (volumes != null) {
            for (Volume volume : volumes) {
                if (volume.getIapKey().equals(iapKey)) {
                    itemId = volume.getId();
                    break;
                }
            }
        }
        if (itemId == null) {
            return;
        }
        if (!statsRepository.isVolumePurchased(itemId)) {
            statsRepository.purchaseVolume(itemId, new RepositoryCallback() {
                @Override
                public void onSuccess() {
                    if (adapter != null) {
                        UiThread.post(VolumesActivity.this::refreshVolumes);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    error.printStackTrace();
                }
            });
        }
    }

    private void addPremiumItem() {
        Volume premium = new Volume(100, "", "", new RealmList<QCategory>());
        VolumeInfo premiumInfo = new VolumeInfo(0, 0, 0);
        premiumInfo.setPrice(prices.get(productIds.getSku()));
        items.add(new VolumeItem(premium, 0, premiumInfo, true, false));
    }

    private void addUnlimitedItem() {
        Volume fakeVolume = new Volume(0, getString(R.string.unlimited_puzzles_title),
                productIds.getSku(), new RealmList<QCategory>());
        items.add(0, new VolumeItem(fakeVolume, puzzleInteractor.getExcessQuoteCount(),
                progressRepository.getVolumeInfo(0),
                true, false));
    }

    private void maybeShowReview() {
        if (progressRepository.countPuzzles() > 75
                && !PuzzlePreferences.getReviewScreen(this)) {
            ReviewActivity.start(this);
        }
    }

    private void loadVolumes() {
        volumes = puzzleInteractor.getVolumes();
        if (volumeQuotes.isEmpty()) {
            for (Volume volume : volumes) {
                volumeQuotes.add(puzzleInteractor.getVolumeQuotes(volume));
            }
        }
        hasVolumes = true;
    }

    private void setupRecycler() {
        if (adapter == null) {
            adapter = new VolumeAdapter(this,
                    new SubscriptionListener() {
                        @Override
                        public void onLearnMore() {
                            Intent learnMore = new Intent(VolumesActivity.this, SubscriptionInfoActivity.class);
                            startActivity(learnMore);
                        }

                        @Override
                        public void onPurchase() {
                            BillingHelper.subscribe(VolumesActivity.this, productIds.getSku(), UnlimitedSku.defaultCode());
                        }
                    });
            adapter.setListener(this);
            recyclerView.addItemDecoration(new ListDividerDecoration(this, RecyclerView.VERTICAL));
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemViewCacheSize(10);
        }
        loadVolumes();
    }

    @Override
    public void onUnlimitedInfoClicked() {
        BillingHelper.showSubscription(this, productIds.getSku(), UnlimitedSku.defaultCode());
    }

    @Override
    public void selectVolume(int volumeId) {
        if (getSelectedVolume() != volumeId) {
            items.get(adjustPosition(getSelectedVolume())).setSelected(false);
            adapter.notifyItemChanged(adjustPosition(getSelectedVolume()));

            PuzzlePreferences.setCurrentVolume(this, volumeId);

            items.get(adjustPosition(volumeId)).setSelected(true);
            adapter.notifyItemChanged(adjustPosition(volumeId));
        }
    }

    @Override
    public void onCountClicked(VolumeItem item) {
        if (isUnlocked(item.getVolume().getId())) {
            Intent openPuzzleListIntent = new Intent(this, PuzzleListActivity.class);
            openPuzzleListIntent.putExtra("extra_volume_id", item.getVolume().getId());
            startActivityForResult(openPuzzleListIntent, 303);
            overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        } else {
            purchaseVolume(item);
        }
    }

    @Override
    public void onProductAvailable(String sku) {
        if (isShutDown()) return;

        onProductUnavailable(sku);
    }

    @Override
    public void onData(Map<String, String> inventory) {
        if (isShutDown()) return;
        if (prices.equals(inventory)) return;
        prices.putAll(inventory);

        if (adapter != null) {
            if (!inventory.isEmpty() && items != null) {
                for (VolumeItem item : items) {
                    boolean isPremium = item.getVolume().getId() == 100;
                    String sku = isPremium ? productIds.getSku() : item.getVolume().getIapKey();
                    item.getVolumeInfo().setPrice(inventory.get(sku));
                }
            }
            if (!recyclerView.isComputingLayout() || recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public RealmPuzzleStore getPuzzleStore() {
        return progressRepository;
    }

    @Override
    public void onVolumeSelected(VolumeItem item) {
        if (isUnlocked(item.getVolume().getId())) {
            PuzzlePreferences.setCurrentPuzzle(this, null);
            selectVolume(item.getVolume().getId());
            modeController.reload();
        } else {
            purchaseVolume(item);
        }
    }

    @Override
    public void onProductUnavailable(String productId) {
        if (isShutDown()) return;
        statsRepository.purchaseAll(new RepositoryCallback() {
            @Override
            public void onSuccess() {
                rebuildItems();
            }

            @Override
            public void onError(Throwable error) {
            }
        });
    }

    @Override
    public int getSelectedVolume() {
        return PuzzlePreferences.getCurrentVolume(this);
    }

    @Override
    public void onPurchased(String purchase) {
        if (isShutDown()) return;
        showVolumeUnlocked(purchase);
    }

    @Override
    public List<Volume> getVolumes() {
        return volumes;
    }

    @Override
    public void onCancelled(String purchase) {
        if (isShutDown()) return;
        showVolumeUnlocked(purchase);
    }

    @Override
    public void onUnlimitedSelected() {
        PuzzlePreferences.setCurrentPuzzle(this, null);
        selectVolume(0);
        modeController.reload();
    }

    @Override
    public QuoteRepository getQuoteRepository() {
        return puzzleInteractor;
    }

    public void initData() {
        statsRepository.clearVolumeStates();

        String key = rotate13("ZVVOVwNAOtxduxvT9j0ONDRSNNBPND8NZVVOPtXPNDRNmS1+voO0/y3I8XAVjkh8KbPXOlcxo9fq1t0ytty/tcHccU0K+BnsJ+9joDCl4A+n+yIihxLd6ykp8McScZjNGDtZq6WeuKfY4F6LdopwQjdPqIXBEyRT9LETA5IcsAfEK+hzPVTnemtOuWGwkM3VJX3qTqD/hW7WYTgSLajSgUlam7u00UMvRrK4YpDvg5dbgTO321ufUA+hXHIHkayO5IvoImlYechIgn0DhjOHsfo4lVIwEkQbEm/L+DIyYGvtxB9PbxpkMM+tCS4o/w6m8tdyJ/QZ5026X1k5+ENgBnVF6sUrGhx4i1+qKOecpoLA0jWQC/EJarQy2dl5zWYtuDVQNDNO");
        List<String> skus = Collections.singletonList(productIds.getSku());
        BillingHelper.init(this, 0, puzzleInteractor.getIapKeys(), skus);
        BillingHelper.setInventoryListener((ProductListener) this);
        BillingHelper.setPurchaseListener((PurchaseListener) this);
        BillingHelper.connect(key, false);
    }

    public void refreshVolumes() {
        rebuildItems();
        statsBinder.refreshStats();
    }

    void rebuildItems() {
        if (!hasVolumes) {
            modeController.reload();
            return;
        }
        items.clear();
        boolean hasUnlimited = statsRepository.isAllPurchased();
        if (hasUnlimited) {
            addUnlimitedItem();
        }
        for (int i = 0; i < volumes.size(); i++) {
            Volume volume = volumes.get(i);
            VolumeInfo volumeInfo = progressRepository.getVolumeInfo(volume.getId());
            volumeInfo.setPrice(prices.get(volume.getIapKey()));
            items.add(new VolumeItem(volume, volumeQuotes.get(i).size(), volumeInfo, isUnlocked(volume.getId()),
                    getSelectedVolume() == volume.getId()));
        }

        if (!hasUnlimited) {
            addPremiumItem();
        }

        adapter.setVolumes(items);
        adapter.notifyDataSetChanged();
        modeController.reload();
    }

    @Override
    public void onActivityResult(int code, int result, Intent data) {
        super.onActivityResult(code, result, data);
        if (code == 303 && result == RESULT_OK && data != null) {
            if (data.getBooleanExtra("solved_puzzle", false)) {
                refreshVolumes();
            }
            if (data.getBooleanExtra("changed_current_puzzleF", false)) {
                boolean shouldChangeUnlimitedVolume = modeController.isUnlimited()
                        || PuzzlePreferences.getPuzzleOrder(this) == 3;
                if (shouldChangeUnlimitedVolume) {
                    UnresolvedQuote current = PuzzlePreferences.getCurrentPuzzle(this);
                    if (current != null) {
                        selectVolume(current.getVolumeId());
                    }
                    PuzzlePreferences.setCurrentPuzzle(this, null);
                }
                modeController.reload();
            }
        }
        if (code == 303 && result == RESULT_CANCELED) {
            PuzzlePreferences.setCurrentPuzzle(this, null);
            modeController.reload();
        }
    }

    @Override
    public void onBackPressed() {
        DialogUtils.showConfirmDialog(this, getString(R.string.confirm_exit), (dialog, which) -> super.onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_volumes);
        recyclerView = findViewById(R.id.recycler_view);

        volumeQuotes = new ArrayList<>();
        items = new ArrayList<>();
        prices = new HashMap<>();
        productIds.init(this);
        modeController.attach(this);
        statsBinder.attach(this);
        setupRecycler();
        initData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        inflateAboutMenu(menu);
        inflateSoundsMenu(menu);

        getMenuInflater().inflate(R.menu.erase_all_data, menu);
        menu.findItem(R.id.erase_all_data_action).setOnMenuItemClickListener(item -> {
            DialogUtils.showConfirmDialog(VolumesActivity.this, getString(R.string.erase_all_confirm), (dialog, which) -> {
                modeController.setUnlimited(false);
                progressRepository.clear();
                PuzzlePreferences.setCurrentPuzzle(VolumesActivity.this, null);
                refreshVolumes();
            });
            return true;
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        BillingHelper.release();
        super.onDestroy();
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onResume() {
        super.onResume();

        refreshVolumes();
        invalidateOptionsMenu();
        maybeShowReview();
    }

}
