/*
 * Builds Realm configurations for two separate files: state.realm with the StateModule classes and
 * volumes.realm with the VolumeModule classes. Each getter builds a new configuration on every
 * call. init must run before the volume realm is first created, because loadVolumes opens the
 * asset through the stored context. The initial-data callback runs only when volumes.realm is
 * created. It parses the asset with Gson and hands each array back to Realm as a JSON stream.
 */
package velroren.cryptograms.utils;

import velroren.cryptograms.data.StateModule;
import velroren.cryptograms.data.VolumeModule;
import velroren.cryptograms.data.models.Quote;
import velroren.cryptograms.data.models.Volume;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/**
 * The two Realm configurations: the player's progress (StateModule) and the puzzle content
 * (VolumeModule), which is filled from assets/volumes.json when first opened.
 */
public final class RealmManager {
    private static final String VOLUMES_FILE = "volumes.json";

    /**
     * Static and set only by init; loadVolumes fails with a NullPointerException if init was never
     * called.
     */
    private static Context context;

    private RealmManager() {
    }

    public static void init(Context appContext) {
        context = appContext;
    }

    public static RealmConfiguration getStateRealm() {
        return new RealmConfiguration.Builder()
                .name("state.realm")
                .modules(new StateModule())
                .build();
    }

    public static RealmConfiguration getVolumeRealm() {
        return new RealmConfiguration.Builder()
                .name("volumes.realm")
                .modules(new VolumeModule())
                .initialData(RealmManager::loadVolumes)
                .build();
    }

    /**
     * The file holds {"volumes": [...], "quotes": [...]}: the volumes with their categories and
     * quotes, and the quotes that belong to no volume.
     */
    private static void loadVolumes(Realm realm) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(VOLUMES_FILE),
                StandardCharsets.UTF_8)) {
            JsonObject content = JsonParser.parseReader(reader).getAsJsonObject();
            // Volumes are inserted before quotes. A missing "volumes" or "quotes" key gives null
            // from get, and toStream then throws.
            realm.createAllFromJson(Volume.class, toStream(content.get("volumes")));
            realm.createAllFromJson(Quote.class, toStream(content.get("quotes")));
        } catch (IOException e) {
            // The Realm initial-data callback cannot throw checked exceptions, so a read failure
            // is rethrown unchecked and surfaces when the realm is first opened.
            throw new IllegalStateException("Cannot read " + VOLUMES_FILE, e);
        }
    }

    private static InputStream toStream(JsonElement json) {
        // Re-serialises the parsed element to UTF-8 bytes, because createAllFromJson takes a
        // stream holding a JSON array.
        return new ByteArrayInputStream(json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
