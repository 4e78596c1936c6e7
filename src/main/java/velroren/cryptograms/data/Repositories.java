package velroren.cryptograms.data;

import velroren.cryptograms.utils.RealmManager;

import io.realm.t;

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

    public static RealmPuzzleStore createPuzzleStore(t realm) {
        synchronized (Repositories.class) {
            // When realm.j() is true, the passed instance is replaced by one for
            // RealmManager.getStateRealm(). Each call returns a new store.
            if (realm.j()) {
                realm = t.b(RealmManager.getStateRealm());
            }
            return new RealmPuzzleStore(realm);
        }
    }
}
