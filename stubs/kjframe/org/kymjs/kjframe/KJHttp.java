// Stands in for KJFrame's org.kymjs.kjframe.KJHttp: only its response cache (all requests go through Volley).
package org.kymjs.kjframe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class KJHttp {

    private static final KJHttp instance = new KJHttp();

    private final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    public static KJHttp getInstance() {
        return instance;
    }

    public String getStringCache(String url) {
        // Nothing in this stub fills the cache, so null comes back for every url, unlike KJFrame's
        // KJHttp, which returns responses it cached.
        return cache.get(url);
    }

    public void cleanCache() {
        cache.clear();
    }
}
