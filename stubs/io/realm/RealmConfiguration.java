// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Names a store and says which classes it holds and how it is filled when first opened.
 */
public class RealmConfiguration {

    private final String name;
    // Null when no module was given: every class may then be stored.
    private final Set<Class<?>> schema;
    private final Realm.Transaction initialData;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schema = builder.schema == null ? null : Collections.unmodifiableSet(builder.schema);
        this.initialData = builder.initialData;
    }

    String getName() {
        return name;
    }

    boolean hasClass(Class<?> clazz) {
        return schema == null || schema.contains(clazz);
    }

    Realm.Transaction getInitialData() {
        return initialData;
    }

    public static class Builder {
        private String name = "default.realm";
        private Set<Class<?>> schema;
        private Realm.Transaction initialData;

        public Builder() {
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        /**
         * Each module is an instance of a class annotated with {@link RealmModule}; its classes
         * make up the schema.
         */
        public Builder modules(Object baseModule, Object... additionalModules) {
            schema = new HashSet<>();
            addModule(baseModule);
            for (Object module : additionalModules) {
                addModule(module);
            }
            return this;
        }

        private void addModule(Object module) {
            RealmModule annotation = module.getClass().getAnnotation(RealmModule.class);
            if (annotation == null) {
                throw new IllegalArgumentException(module.getClass() + " is not a RealmModule");
            }
            Collections.addAll(schema, annotation.classes());
        }

        /**
         * Runs in a write transaction when the store of this name is first opened.
         */
        public Builder initialData(Realm.Transaction transaction) {
            this.initialData = transaction;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
