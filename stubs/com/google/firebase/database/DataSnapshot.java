/*
 * Stand-in for a Firebase Realtime Database snapshot (see FirebaseDatabase). getValue(Class)
 * builds the object with its no-argument constructor and sets its declared fields by name.
 */
package com.google.firebase.database;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean exists() {
        return value != null;
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) entry.getKey(), entry.getValue()));
            }
        }
        return children;
    }

    public <T> T getValue(Class<T> type) {
        if (value == null || type.isInstance(value)) {
            return type.cast(value);
        }
        if (!(value instanceof Map)) {
            throw new RuntimeException("Can't convert the value at " + key + " to " + type.getName());
        }
        try {
            Constructor<T> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            T object = constructor.newInstance();
            // Declared fields, private ones too, are set straight from the map. Any field whose
            // type the stored value is not an instance of stays unset, and that includes every
            // primitive field. Firebase instead uses public fields and setters and converts
            // numbers.
            for (Field field : type.getDeclaredFields()) {
                Object property = ((Map<?, ?>) value).get(field.getName());
                if (!Modifier.isStatic(field.getModifiers()) && field.getType().isInstance(property)) {
                    field.setAccessible(true);
                    field.set(object, property);
                }
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(type.getName() + " needs a no-argument constructor", e);
        }
    }
}
