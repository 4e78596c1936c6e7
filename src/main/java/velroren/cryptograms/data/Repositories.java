package velroren.cryptograms.data;

import velroren.cryptograms.utils.RealmManager;

import io.realm.Realm;

public final class Repositories {
    private static PuzzleStore instance;

    private Repositories() {}

    public static PuzzleStore getLocalPuzzleStore() {
        synchronized (Repositories.class) {
            // Created lazily under the class lock, so every caller shares one
            // PreferencePuzzleStore.
            if (instance == null) {
                instance = new PreferencePuzzleStore();
            }
            return instance;
        }
    }

    public static RealmPuzzleStore createPuzzleStore(Realm realm) {
        synchronized (Repositories.class) {
            // When realm.isClosed() is true, the passed instance is replaced by one for
            // RealmManager.getStateRealm(). Each call returns a new store.
            if (realm.isClosed()) {
                realm = Realm.getInstance(RealmManager.getStateRealm());
            }
            return new RealmPuzzleStore(realm);
        }
    }
}
