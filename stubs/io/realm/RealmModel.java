// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

/**
 * Marks a class whose objects a Realm can store.
 */
public interface RealmModel {
}
