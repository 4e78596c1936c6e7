// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

import java.util.ArrayList;

/**
 * A list field of a stored object. A plain ArrayList, so Gson can fill it through the no-arg
 * constructor.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
