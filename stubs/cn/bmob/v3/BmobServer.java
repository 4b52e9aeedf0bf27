package cn.bmob.v3;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Bmob server: cloud function results and table rows held in memory. It starts
 * empty; only a test's own call stores anything. Answers reach the caller on the main thread.
 */
public class BmobServer {
    private static final Map<String, Object> sFunctions = new HashMap<String, Object>();
    private static final Map<String, List<JSONObject>> sTables = new HashMap<String, List<JSONObject>>();
    private static int sNextObjectId = 1;

    public static synchronized void putFunctionResult(String name, Object result) {
        sFunctions.put(name, result);
    }

    /** Stores a row (column name to value) in the table and gives it an objectId. */
    public static synchronized String addRow(String table, JSONObject row) {
        String objectId = "obj" + sNextObjectId++;
        try {
            row.put("objectId", objectId);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        if (!sTables.containsKey(table)) {
            sTables.put(table, new ArrayList<JSONObject>());
        }
        sTables.get(table).add(row);
        return objectId;
    }

    public static synchronized void clear() {
        sFunctions.clear();
        sTables.clear();
    }

    static synchronized boolean hasFunction(String name) {
        return sFunctions.containsKey(name);
    }

    static synchronized Object functionResult(String name) {
        return sFunctions.get(name);
    }

    static synchronized List<JSONObject> rows(String table) {
        List<JSONObject> rows = sTables.get(table);
        return rows == null ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(rows);
    }

    static void answer(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
