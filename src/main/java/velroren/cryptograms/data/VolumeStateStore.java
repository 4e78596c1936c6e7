package velroren.cryptograms.data;

import velroren.cryptograms.data.models.VolumeState;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.gson.internal.a_2;

import io.realm.RealmQuery;
import io.realm.c0;
import io.realm.t;

import java.util.List;

public class VolumeStateStore implements VolumeStateSource {
    private final t realm;

    public VolumeStateStore(t realm) {
        this.realm = realm;
    }

    public void clearVolumeStates() {
        realm.a();
        // Only the record with id 0, the one isAllPurchased looks for, is removed; per-volume
        // records stay.
        RealmQuery<VolumeState> query = realm.b(VolumeState.class);
        query.a("id", Integer.valueOf(0));
        c0 stateAll = query.c();
        // The two branches end differently: realm.b() when nothing matched, realm.d() after the
        // delete.
        if (stateAll == null) {
            realm.b();
        } else {
            stateAll.deleteFromRealm();
            realm.d();
        }
    }

    /**
     * Registers a callback when the write finishes.
     *
     * @param volumeId The volume in the store to unlock.
     * @param callback Registered callbacks for success and error channels.
     */
    public void purchaseVolume(@IntRange(from = 0, to = 10) int volumeId,
                               @NonNull RepositoryCallback callback) {
        a_2.a(callback);
        realm.a(realm -> {
            VolumeState volumeState = new VolumeState();
            volumeState.purchase(volumeId);
            realm.b(volumeState);
        }, callback::onSuccess, callback::onError);
    }

    /**
     * Unlocking everything is saved as volume 0. isVolumePurchased checks only the exact id, so
     * checking one volume also needs isAllPurchased.
     */
    public void purchaseAll(@NonNull RepositoryCallback callback) {
        purchaseVolume(0, callback);
    }

    public void saveVolumeStates(List<VolumeState> volumeStates,
                                 @NonNull RepositoryCallback callback) {
        a_2.a(callback);
        realm.a(realm -> realm.a(volumeStates), callback::onSuccess, callback::onError);
    }

    public boolean isVolumePurchased(@IntRange(from = 1, to = 10) int volumeId) {
        RealmQuery<VolumeState> query = realm.b(VolumeState.class);
        query.a("id", Integer.valueOf(volumeId));
        return query.c() != null;
    }

    public boolean isAllPurchased() {
        RealmQuery<VolumeState> query = realm.b(VolumeState.class);
        query.a("id", Integer.valueOf(0));
        return query.c() != null;
    }
}
