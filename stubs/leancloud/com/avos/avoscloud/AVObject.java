// Stand-in for LeanCloud's com.avos.avoscloud.AVObject: objects saved into in-memory tables, one per class name.
package com.avos.avoscloud;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AVObject {
    private static final Map<String, List<AVObject>> tables = new HashMap<>();

    private final String className;
    private final Map<String, Object> fields = new HashMap<>();

    public AVObject(String className) {
        this.className = className;
    }

    public void put(String key, Object value) {
        fields.put(key, value);
    }

    public void saveInBackground(final SaveCallback callback) {
        synchronized (tables) {
            List<AVObject> table = tables.computeIfAbsent(className, k -> new ArrayList<>());
            if (!table.contains(this)) {
                table.add(this);
            }
        }
        // done always gets null here; LeanCloud passes an AVException when the save fails.
        new Handler(Looper.getMainLooper()).post(() -> callback.done(null));
    }
}
