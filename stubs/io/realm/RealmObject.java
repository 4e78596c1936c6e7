// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

/**
 * Base class of the stored model classes. Remembers the store it was inserted into.
 */
public abstract class RealmObject implements RealmModel {

    // transient: neither Gson nor Realm.insert's field walk looks at it.
    transient Realm.Store store;

    /**
     * Removes this object from its store; needs an open write transaction.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object is not stored in a Realm");
        }
        store.delete(this);
    }
}
