// A small in-memory stand-in for the Realm database, which cannot run on the JVM under
// Robolectric (it needs its own native code and a Gradle bytecode step).
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Narrows a list of stored objects by field values. A field name may be a dotted path through
 * object and list fields ("categories.quotes.quoteId"); through a list it matches when any
 * element matches.
 */
public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<E> matches;

    RealmQuery(Realm realm, Class<E> clazz, List<E> candidates) {
        this.realm = realm;
        this.clazz = clazz;
        this.matches = new ArrayList<>(candidates);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return filter(fieldName, fieldValue -> Objects.equals(fieldValue, value));
    }

    /**
     * A null date field does not match.
     */
    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, Date value) {
        return filter(fieldName, fieldValue ->
                fieldValue instanceof Date && ((Date) fieldValue).compareTo(value) >= 0);
    }

    public RealmQuery<E> lessThan(String fieldName, Date value) {
        return filter(fieldName, fieldValue ->
                fieldValue instanceof Date && ((Date) fieldValue).compareTo(value) < 0);
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, clazz, matches);
    }

    public E findFirst() {
        return matches.isEmpty() ? null : matches.get(0);
    }

    public long count() {
        return matches.size();
    }

    private RealmQuery<E> filter(String fieldName, Predicate<Object> test) {
        Field[] path = resolve(fieldName);
        matches.removeIf(object -> !matches(object, path, 0, test));
        return this;
    }

    /**
     * Finds the fields of a dotted path from the query's class, so a wrong name fails even when
     * nothing is stored.
     */
    private Field[] resolve(String fieldName) {
        String[] names = fieldName.split("\\.");
        Field[] path = new Field[names.length];
        Class<?> owner = clazz;
        for (int i = 0; i < names.length; i++) {
            path[i] = findField(owner, names[i]);
            owner = path[i].getType();
            if (Collection.class.isAssignableFrom(owner)) {
                owner = (Class<?>) ((ParameterizedType) path[i].getGenericType())
                        .getActualTypeArguments()[0];
            }
        }
        return path;
    }

    private static Field findField(Class<?> owner, String name) {
        for (Class<?> c = owner; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("No field '" + name + "' in " + owner.getName());
    }

    private static boolean matches(Object object, Field[] path, int index, Predicate<Object> test) {
        Object value = read(path[index], object);
        if (index == path.length - 1) {
            return test.test(value);
        }
        if (value instanceof Collection) {
            for (Object element : (Collection<?>) value) {
                if (element != null && matches(element, path, index + 1, test)) return true;
            }
            return false;
        }
        return value != null && matches(value, path, index + 1, test);
    }

    static Object read(Field field, Object object) {
        try {
            field.setAccessible(true);
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
