// Replacement for Cloud Firestore (not served here): maps between documents and objects, as the
// real client's class mapper does. Stored values are null, Boolean, Long, Double, String,
// Timestamp, List and Map (ints become Long, floats Double). An object is written
// as the map of its getters (getX / isX -> "x", Kotlin properties included); toObject makes the
// class through its no-arg constructor and fills each field through its setter setX, converting
// numbers to the target type, lists to ArrayList, maps to beans. Fields without a setter are skipped.
package com.google.firebase.firestore;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

final class DocumentMapper {

    private DocumentMapper() {
    }

    // ---- writing: objects -> stored values ----

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        return (Map<String, Object>) normalize(data);
    }

    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof Timestamp) {
            return value;
        }
        // Short and Byte are widened to Long here, whereas the public Firestore mapper rejects
        // number types other than int, long, float and double.
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (value instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put(String.valueOf(entry.getKey()), normalize(entry.getValue()));
            }
            return map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object element : (Collection<?>) value) {
                list.add(normalize(element));
            }
            return list;
        }
        return beanToMap(value);
    }

    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        try {
            for (Method method : bean.getClass().getMethods()) {
                String property = getterProperty(method);
                if (property != null) {
                    map.put(property, normalize(method.invoke(bean)));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not serialize object of class " + bean.getClass().getName(), e);
        }
        return map;
    }

    private static String getterProperty(Method method) {
        if (Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 0
                || method.getDeclaringClass() == Object.class || method.isBridge()
                || method.getReturnType() == void.class) {
            return null;
        }
        String name = method.getName();
        if (name.startsWith("get") && name.length() > 3) {
            return propertyName(name.substring(3));
        }
        if (name.startsWith("is") && name.length() > 2) {
            return propertyName(name.substring(2));
        }
        return null;
    }

    /** As the real mapper: the leading upper-case letters become lower-case ("URL" -> "url"). */
    private static String propertyName(String name) {
        char[] chars = name.toCharArray();
        for (int i = 0; i < chars.length && Character.isUpperCase(chars[i]); i++) {
            chars[i] = Character.toLowerCase(chars[i]);
        }
        return new String(chars);
    }

    // ---- reading: stored values -> objects ----

    @SuppressWarnings("unchecked")
    static <T> T toObject(Map<String, Object> data, Class<T> valueType) {
        return (T) convert(data, valueType);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Type type) {
        Class<?> raw = rawClass(type);
        if (value == null) {
            return null;
        }
        if (!(value instanceof List) && !(value instanceof Map) && raw.isInstance(value)) {
            return value;
        }
        if (raw == long.class || raw == Long.class) {
            return ((Number) value).longValue();
        }
        if (raw == int.class || raw == Integer.class) {
            return ((Number) value).intValue();
        }
        if (raw == double.class || raw == Double.class) {
            return ((Number) value).doubleValue();
        }
        if (raw == float.class || raw == Float.class) {
            return ((Number) value).floatValue();
        }
        if (raw == boolean.class) {
            return (Boolean) value;
        }
        if (value instanceof List && raw.isAssignableFrom(ArrayList.class)) {
            Type elementType = typeArgument(type, 0);
            ArrayList<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(convert(element, elementType));
            }
            return list;
        }
        if (value instanceof Map && raw.isAssignableFrom(LinkedHashMap.class)) {
            Type valueType = typeArgument(type, 1);
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
                map.put(entry.getKey(), convert(entry.getValue(), valueType));
            }
            return map;
        }
        if (value instanceof Map) {
            return toBean((Map<String, Object>) value, raw);
        }
        throw new RuntimeException("Could not convert value of type " + value.getClass().getName()
                + " to " + raw.getName());
    }

    private static Object toBean(Map<String, Object> data, Class<?> beanClass) {
        try {
            Constructor<?> constructor = beanClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object bean = constructor.newInstance();
            for (Map.Entry<String, Object> entry : data.entrySet()) {
                setProperty(bean, beanClass, entry.getKey(), entry.getValue());
            }
            return bean;
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Class " + beanClass.getName() + " does not define a no-argument constructor.", e);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + beanClass.getName(), e);
        }
    }

    private static void setProperty(Object bean, Class<?> beanClass, String property, Object value)
            throws ReflectiveOperationException {
        // Only setters are matched here, whereas the public mapper also fills public fields and
        // maps names through @PropertyName.
        for (Method method : beanClass.getMethods()) {
            String name = method.getName();
            if (!Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 1 && !method.isBridge()
                    && name.startsWith("set") && name.length() > 3 && propertyName(name.substring(3)).equals(property)) {
                Type type = method.getGenericParameterTypes()[0];
                if (value != null || !rawClass(type).isPrimitive()) {
                    method.invoke(bean, convert(value, type));
                }
                return;
            }
        }
        // No setter: skipped, as the real client does (it logs a warning).
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return (Class<?>) ((ParameterizedType) type).getRawType();
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            return ((ParameterizedType) type).getActualTypeArguments()[index];
        }
        return Object.class;
    }

    // ---- copies and comparisons ----

    static Map<String, Object> copy(Map<String, Object> data) {
        if (data == null) {
            return null;
        }
        Map<String, Object> map = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            map.put(entry.getKey(), copyValue(entry.getValue()));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    static Object copyValue(Object value) {
        if (value instanceof Map) {
            return copy((Map<String, Object>) value);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copyValue(element));
            }
            return list;
        }
        return value;
    }

    /** Firestore's order across types: null < booleans < numbers < Timestamps < strings < others. */
    static int compare(Object a, Object b) {
        int rankA = rank(a);
        int rankB = rank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Long && b instanceof Long) {
            return Long.compare((Long) a, (Long) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        // Every value of rank 5 compares equal in this stub, including arrays and maps. Firestore
        // orders such values further: arrays element by element and maps by their entries.
        return 0;
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compare(a, b) == 0;
        }
        return Objects.equals(a, b);
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return 1;
        }
        if (value instanceof Number) {
            return 2;
        }
        if (value instanceof Timestamp) {
            return 3;
        }
        if (value instanceof String) {
            return 4;
        }
        return 5;
    }
}
