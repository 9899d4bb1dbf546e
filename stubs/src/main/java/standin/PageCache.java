// Part of the platform stand-in: a form's page cache, a map of texts kept with its view.
package standin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IPageCache;

public class PageCache implements IPageCache {
    private final Map<String, String> values = new LinkedHashMap<>();

    @Override
    public synchronized String get(String key) {
        return values.get(key);
    }

    @Override
    public synchronized void put(String key, String value) {
        values.put(key, value);
    }

    @Override
    public synchronized void remove(String key) {
        values.remove(key);
    }

    /** What the cache holds, by key. */
    public synchronized Map<String, String> values() {
        return new LinkedHashMap<>(values);
    }
}
