/*
 * Filters the rows that BmobServer holds in memory for the table named after the listener's type
 * argument, instead of querying the Bmob cloud over the network. A row matches only when, for
 * every equality condition, its column compared as text equals the value. The result is posted to
 * the main looper.
 */
package cn.bmob.v3;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

/**
 * Stand-in for the Bmob SDK's query: finds the rows of the table named by the listener's type
 * whose columns equal the given values, and hands them on as objects of that type.
 */
public class BmobQuery<T> {
    private final Map<String, Object> mWhere = new LinkedHashMap<String, Object>();

    public BmobQuery<T> addWhereEqualTo(String key, Object value) {
        mWhere.put(key, value);
        return this;
    }

    @SuppressWarnings("unchecked")
    public void findObjects(final FindListener<T> listener) {
        final List<T> found = new ArrayList<T>();
        BmobException error = null;
        try {
            Class<T> type = (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                    .getActualTypeArguments()[0];
            for (JSONObject row : BmobServer.rows(type.getSimpleName())) {
                if (matches(row)) {
                    found.add(toObject(type, row));
                }
            }
        } catch (Exception e) {
            error = new BmobException(500, e.toString());
        }
        final BmobException e = error;
        BmobServer.answer(new Runnable() {
            @Override
            public void run() {
                listener.done(e == null ? found : null, e);
            }
        });
    }

    private boolean matches(JSONObject row) {
        for (Map.Entry<String, Object> where : mWhere.entrySet()) {
            Object value = row.opt(where.getKey());
            if (value == null || !String.valueOf(value).equals(String.valueOf(where.getValue()))) {
                return false;
            }
        }
        return true;
    }

    private static <T> T toObject(Class<T> type, JSONObject row) throws Exception {
        T object = type.getDeclaredConstructor().newInstance();
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!row.has(field.getName()) || java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                Class<?> t = field.getType();
                if (t == boolean.class || t == Boolean.class) {
                    field.set(object, row.getBoolean(field.getName()));
                } else if (t == int.class || t == Integer.class) {
                    field.set(object, row.getInt(field.getName()));
                } else if (t == long.class || t == Long.class) {
                    field.set(object, row.getLong(field.getName()));
                } else if (t == double.class || t == Double.class) {
                    field.set(object, row.getDouble(field.getName()));
                } else {
                    field.set(object, row.getString(field.getName()));
                }
            }
        }
        return object;
    }
}
