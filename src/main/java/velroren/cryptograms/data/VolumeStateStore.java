/*
 * Records volume purchases as VolumeState rows in a Realm, where the checks look a volume up by a
 * row id equal to its id and id 0 stands for all volumes. The purchase and save methods write
 * asynchronously and report through a RepositoryCallback. The checks and clearVolumeStates run
 * synchronously on the caller's realm.
 */
package velroren.cryptograms.data;

import velroren.cryptograms.data.models.VolumeState;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.google.gson.internal.$Gson$Preconditions;

import io.realm.RealmQuery;
import io.realm.RealmObject;
import io.realm.Realm;

import java.util.List;

public class VolumeStateStore implements VolumeStateSource {
    private final Realm realm;

    public VolumeStateStore(Realm realm) {
        this.realm = realm;
    }

    public void clearVolumeStates() {
        // The transaction opens before the lookup, so the find and the delete happen inside it;
        // only the row with id 0 is removed, and per-volume rows stay.
        realm.beginTransaction();
        RealmQuery<VolumeState> query = realm.where(VolumeState.class);
        query.equalTo("id", Integer.valueOf(0));
        RealmObject stateAll = query.findFirst();
        // The two branches end differently: cancelTransaction when nothing matched,
        // commitTransaction after the delete.
        if (stateAll == null) {
            realm.cancelTransaction();
        } else {
            stateAll.deleteFromRealm();
            realm.commitTransaction();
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
        $Gson$Preconditions.checkNotNull(callback);
        // The lambda's realm is the background instance of the async transaction, and the state is
        // built and inserted there.
        realm.executeTransactionAsync(realm -> {
            VolumeState volumeState = new VolumeState();
            volumeState.purchase(volumeId);
            realm.insert(volumeState);
        }, callback::onSuccess, callback::onError);
    }

    public void purchaseAll(@NonNull RepositoryCallback callback) {
        purchaseVolume(0, callback);
    }

    public void saveVolumeStates(List<VolumeState> volumeStates,
                                 @NonNull RepositoryCallback callback) {
        $Gson$Preconditions.checkNotNull(callback);
        realm.executeTransactionAsync(realm -> realm.insert(volumeStates), callback::onSuccess, callback::onError);
    }

    public boolean isVolumePurchased(@IntRange(from = 1, to = 10) int volumeId) {
        RealmQuery<VolumeState> query = realm.where(VolumeState.class);
        // Only this volume's own row is checked; the all-volumes row with id 0 is seen through
        // isAllPurchased instead.
        query.equalTo("id", Integer.valueOf(volumeId));
        return query.findFirst() != null;
    }

    public boolean isAllPurchased() {
        RealmQuery<VolumeState> query = realm.where(VolumeState.class);
        query.equalTo("id", Integer.valueOf(0));
        return query.findFirst() != null;
    }
}
