/*
 * Gives app screens shared setup. onCreate opens the state and volume Realms and builds the puzzle
 * store, volume state store and quote repository on them. setContentView wires sound handling and
 * the toolbar once a layout is inflated. onDestroy flags shutdown and closes both Realms.
 * Subclasses add the about or sound menu items, and onOptionsItemSelected handles both.
 */
package velroren.cryptograms.activities.base;

import velroren.cryptograms.App;
import velroren.cryptograms.R;
import velroren.cryptograms.data.Repositories;
import velroren.cryptograms.data.QuoteRepository;
import velroren.cryptograms.data.RealmPuzzleStore;
import velroren.cryptograms.data.VolumeStateStore;
import velroren.cryptograms.utils.RealmManager;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.eggheadgames.aboutbox.activity.AboutActivity;

import io.realm.Realm;

/**
 * Base for screens that share the toolbar, the about and sound menus, and two `Realm` handles opened
 * in onCreate and closed in onDestroy.
 */
public abstract class BaseActivity extends AppCompatActivity {

    static {
        // Runs once, when the class first loads, and the setting then holds for the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    private TextView title;

    /**
     * These three are built in onCreate, so subclasses may use them only after super.onCreate
     * returns.
     */
    protected QuoteRepository puzzleInteractor;
    protected RealmPuzzleStore progressRepository;
    protected VolumeStateStore statsRepository;
    private Realm realm;
    private Realm volumeRealm;
    /**
     * Set before the Realms close, so isShutDown tells callers that the Realms behind the
     * repositories are closed or closing.
     */
    private boolean shutDown;

    private void initData() {
        // The state Realm backs both stores, and the quote repository takes those stores plus the
        // volume Realm, so this construction order is required.
        realm = Realm.getInstance(RealmManager.getStateRealm());
        volumeRealm = Realm.getInstance(RealmManager.getVolumeRealm());
        progressRepository = Repositories.createPuzzleStore(realm);
        statsRepository = new VolumeStateStore(realm);
        puzzleInteractor = new QuoteRepository(volumeRealm, progressRepository, statsRepository);
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.toolbar_title);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The built-in title is hidden because setToolbarTitle writes into the custom title
            // view instead.
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setIcon(R.mipmap.ic_launcher);
        }

        if (toolbar != null) toolbar.setOverflowIcon(ContextCompat.getDrawable(this, R.drawable.ic_more));
    }

    protected void inflateAboutMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.about_screen_menu, menu);
    }

    protected void inflateSoundsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sounds_menu, menu);
        MenuItem enableSoundsItem = menu.findItem(R.id.enable_sounds_action);

        // Only the off case is changed here; with sounds on, the check and icon stay as the menu
        // resource sets them.
        if (!App.getSoundManager().isSoundEnabled(this)) {
            enableSoundsItem.setChecked(false);
            enableSoundsItem.setIcon(R.drawable.ic_volume_off_24dp);
        }
    }

    protected void setToolbarTitle(String text) {
        if (title != null) title.setText(text);
    }

    protected void hideToolbarIcon() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && getResources().getBoolean(R.bool.is_phone_layout)) actionBar.setIcon(null);
    }

    public boolean isShutDown() {
        return shutDown;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Override
    protected void onDestroy() {
        shutDown = true;
        // Each close pairs with one getInstance from initData, and both run before
        // super.onDestroy.
        realm.close();
        volumeRealm.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.open_about:
                AboutActivity.launch(this);
                return true;
            case R.id.enable_sounds_action :
                // The check flips first, and the icon and stored setting follow the new state: a
                // checked item becomes unchecked, shows the volume-off icon and saves false.
                item.setChecked(!item.isChecked());
                item.setIcon(item.isChecked() ? R.drawable.ic_volume_up_24dp : R.drawable.ic_volume_off_24dp);
                App.getSoundManager().setSoundEnabled(this, item.isChecked());
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        // The toolbar lookup needs the inflated layout, so it runs after super; any subclass
        // calling setContentView with a layout id gets sound setup and toolbar wiring this way.
        super.setContentView(layoutResID);
        App.getSoundManager().setupActivity(this);
        initToolbar();
    }
}
