// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * The objects a query found, as a list taken when the query ran, bound to its Realm.
 */
public class RealmResults<E> extends AbstractList<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> items;

    RealmResults(Realm realm, Class<E> clazz, List<E> items) {
        this.realm = realm;
        this.clazz = clazz;
        this.items = new ArrayList<>(items);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * A query over these results only.
     */
    public RealmQuery<E> where() {
        realm.checkOpen();
        return new RealmQuery<>(realm, clazz, items);
    }

    /**
     * Removes these objects from the store, after which the results are empty; needs an open
     * write transaction.
     *
     * @return true when there was anything to remove
     */
    public boolean deleteAllFromRealm() {
        realm.checkOpen();
        realm.store.checkWritable();
        for (E item : items) {
            realm.store.delete(item);
        }
        boolean removed = !items.isEmpty();
        items.clear();
        modCount++;
        return removed;
    }
}
