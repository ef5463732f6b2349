/*
 * Stand-in for the Realtime Database's DataSnapshot: a copy of the value at one location of the
 * in-process tree. getValue(Class) fills a bean through its setters, as Firebase does.
 */
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public Object getValue() {
        return value;
    }

    public DataSnapshot child(String path) {
        Object node = value;
        String last = null;
        for (String k : path.split("/")) {
            last = k;
            node = node instanceof Map ? ((Map) node).get(k) : null;
        }
        return new DataSnapshot(last, node);
    }

    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        if (valueType.isInstance(value)) {
            return valueType.cast(value);
        }
        if (!(value instanceof Map)) {
            throw new DatabaseException("Can't convert " + value.getClass().getName() + " to " + valueType.getName());
        }
        try {
            T bean = valueType.newInstance();
            // Only single-argument setters are filled, and a nested bean makes the call fail.
            // Firebase's mapper also fills public fields and converts nested maps into nested
            // beans.
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                String setter = "set" + Character.toUpperCase(e.getKey().charAt(0)) + e.getKey().substring(1);
                for (Method m : valueType.getMethods()) {
                    if (m.getName().equals(setter) && m.getParameterTypes().length == 1) {
                        m.invoke(bean, convert(e.getValue(), m.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return bean;
        } catch (DatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new DatabaseException("Can't convert to " + valueType.getName() + ": " + e);
        }
    }

    private static Object convert(Object v, Class<?> type) {
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
        }
        if (type == String.class && v != null && !(v instanceof String)) {
            throw new DatabaseException("Failed to convert a value of type " + v.getClass().getName() + " to string");
        }
        return v;
    }
}
