/*
 * Stand-in for a Firebase Realtime Database location (see FirebaseDatabase). setValue stores a
 * String as it is and any other object as the properties its public getters name
 * (getRequestd_By -> "requestd_By"); null removes the value.
 */
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, String.join("/", segments(path)), null, false, null);
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    public DatabaseReference child(String name) {
        return new DatabaseReference(database, path + "/" + name);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    public String getKey() {
        return key();
    }

    public Task<Void> setValue(Object value) {
        database.write(path, toTree(value));
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    /**
     * A Map or List given here has no no-argument getter, so it becomes an empty node and is
     * stored as null, which removes the value. Firebase stores maps and lists as they are.
     * Is-getters are ignored too.
     */
    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
            return value;
        }
        Map<String, Object> node = new TreeMap<>();
        try {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                if (name.startsWith("get") && name.length() > 3 && getter.getParameterTypes().length == 0
                        && getter.getDeclaringClass() != Object.class) {
                    Object property = toTree(getter.invoke(value));
                    if (property != null) {
                        node.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), property);
                    }
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Can't store " + value.getClass().getName(), e);
        }
        return node.isEmpty() ? null : node;
    }
}
