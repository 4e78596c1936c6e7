// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A handle on the in-memory store of one configuration name. Every handle opened on the same
 * name shares that store for the life of the process.
 */
public class Realm {

    private static final Map<String, Store> STORES = new HashMap<>();
    // Kept as Realm keeps it; the in-memory stores need no files.
    private static Context applicationContext;

    private final RealmConfiguration configuration;
    final Store store;
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * A new process starts with empty stores, since nothing is kept on disk: under Robolectric each
     * test's Application starts afresh, as its preferences do.
     */
    public static synchronized void init(Context context) {
        applicationContext = context;
        STORES.clear();
    }

    /**
     * Opens a handle on the configuration's store. The first open of a name creates the store
     * and runs the configuration's initial data in a write transaction.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Store store = STORES.get(configuration.getName());
        if (store != null) {
            return new Realm(configuration, store);
        }
        Realm realm = new Realm(configuration, new Store());
        Transaction initialData = configuration.getInitialData();
        if (initialData != null) {
            realm.beginTransaction();
            try {
                initialData.execute(realm);
                realm.commitTransaction();
            } catch (RuntimeException | Error e) {
                realm.close();
                throw e;
            }
        }
        STORES.put(configuration.getName(), realm.store);
        return realm;
    }

    /**
     * Closing cancels a write transaction that this handle left open.
     */
    public void close() {
        if (closed) return;
        if (store.writer == this) {
            cancelTransaction();
        }
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        checkSchema(clazz);
        return new RealmQuery<>(this, clazz, store.all(clazz));
    }

    public void beginTransaction() {
        checkOpen();
        store.begin(this);
    }

    public void commitTransaction() {
        checkOpen();
        store.end(this, false);
    }

    public void cancelTransaction() {
        checkOpen();
        store.end(this, true);
    }

    /**
     * Stores the object and every object reachable from it through its fields and lists.
     */
    public void insert(RealmModel object) {
        insert(Collections.singletonList(object));
    }

    public void insert(Collection<? extends RealmModel> objects) {
        checkOpen();
        store.checkWritable();
        Set<Object> visited = Collections.newSetFromMap(new IdentityHashMap<>());
        for (RealmModel object : objects) {
            insertReachable(object, visited);
        }
    }

    private void insertReachable(Object object, Set<Object> visited) {
        if (!visited.add(object)) return;
        checkSchema(object.getClass());
        store.add(object);
        for (Class<?> c = object.getClass(); c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers())
                        || Modifier.isTransient(field.getModifiers())) {
                    continue;
                }
                Object value = RealmQuery.read(field, object);
                if (value instanceof RealmModel) {
                    insertReachable(value, visited);
                } else if (value instanceof Collection) {
                    for (Object element : (Collection<?>) value) {
                        if (element instanceof RealmModel) {
                            insertReachable(element, visited);
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the transaction on a handle of its own, then posts onSuccess, or onError with what the
     * transaction threw, to the main looper. A failed transaction is cancelled.
     */
    public void executeTransactionAsync(Transaction transaction, Transaction.OnSuccess onSuccess,
                                        Transaction.OnError onError) {
        checkOpen();
        Realm background = getInstance(configuration);
        Throwable failure = null;
        try {
            background.beginTransaction();
            transaction.execute(background);
            background.commitTransaction();
        } catch (Throwable e) {
            failure = e;
        } finally {
            background.close();
        }
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (failure == null) {
            mainHandler.post(onSuccess::onSuccess);
        } else {
            Throwable error = failure;
            mainHandler.post(() -> onError.onError(error));
        }
    }

    /**
     * Reads a JSON array of objects of the class (with Gson) and inserts them, with the objects
     * nested in them. Needs an open write transaction.
     */
    public <E extends RealmModel> void createAllFromJson(Class<E> clazz, InputStream inputStream)
            throws IOException {
        checkOpen();
        List<E> objects;
        try (Reader reader = new InputStreamReader(inputStream, StandardCharsets.UTF_8)) {
            objects = new Gson().fromJson(reader, TypeToken.getParameterized(List.class, clazz).getType());
        }
        insert(objects);
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    private void checkSchema(Class<?> clazz) {
        if (!configuration.hasClass(clazz)) {
            throw new IllegalArgumentException(clazz.getName() + " is not part of the schema of "
                    + configuration.getName());
        }
    }

    public interface Transaction {
        void execute(Realm realm);

        interface OnSuccess {
            void onSuccess();
        }

        interface OnError {
            void onError(Throwable error);
        }
    }

    /**
     * The objects of one configuration name, a list per class, and the write transaction open on
     * them, if any.
     */
    static final class Store {
        private Map<Class<?>, List<Object>> objects = new HashMap<>();
        // Taken at beginTransaction, put back by cancelTransaction.
        private Map<Class<?>, List<Object>> snapshot;
        private Realm writer;

        @SuppressWarnings("unchecked")
        <E> List<E> all(Class<E> clazz) {
            return new ArrayList<>((List<E>) objects.getOrDefault(clazz, Collections.emptyList()));
        }

        void begin(Realm realm) {
            if (writer != null) {
                throw new IllegalStateException("A write transaction is already open on this Realm");
            }
            snapshot = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> entry : objects.entrySet()) {
                snapshot.put(entry.getKey(), new ArrayList<>(entry.getValue()));
            }
            writer = realm;
        }

        void end(Realm realm, boolean cancel) {
            if (writer != realm) {
                throw new IllegalStateException("No write transaction is open on this handle");
            }
            if (cancel) {
                objects = snapshot;
            }
            snapshot = null;
            writer = null;
        }

        void checkWritable() {
            if (writer == null) {
                throw new IllegalStateException("Cannot change a Realm outside of a write transaction");
            }
        }

        void add(Object object) {
            List<Object> list = objects.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
            if (indexOf(list, object) < 0) {
                list.add(object);
            }
            if (object instanceof RealmObject) {
                ((RealmObject) object).store = this;
            }
        }

        void delete(Object object) {
            checkWritable();
            List<Object> list = objects.get(object.getClass());
            int index = list == null ? -1 : indexOf(list, object);
            if (index >= 0) {
                list.remove(index);
            }
        }

        // By identity: Quote and QCategory define equals over their fields.
        private static int indexOf(List<Object> list, Object object) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == object) return i;
            }
            return -1;
        }
    }
}
