// Stand-in for the platform class: the shared application cache, kept in memory for one run.
package kd.hr.hbp.common.cache;

import java.util.Map;

import com.alibaba.fastjson.JSON;

import standin.Store;

/**
 * Like a shared cache, a region keeps its values as JSON text: get answers a new object of the asked type
 * each time, so changing it changes the cache only when it is put back. Each call looks the region up in
 * the run's store, so a region held in a static field does not carry values into the next run.
 */
public class HRAppCache {
    /** What the region holds, key to value, for the start to print. */
    public static Map<Object, Object> contents(String region) {
        Map<Object, Object> contents = new java.util.TreeMap<>();
        Store.scratch("HRAppCache:" + region).forEach((key, text) -> contents.put(key, JSON.parse((String) text)));
        return contents;
    }

    public static IHRAppCache get(String region) {
        return new IHRAppCache() {
            @Override
            public <T> T get(String key, Class<T> type) {
                Object text = values().get(key);
                return text == null ? null : JSON.parseObject((String) text, type);
            }

            @Override
            public void put(String key, Object value) {
                if (value == null) {
                    values().remove(key);
                } else {
                    values().put(key, JSON.toJSONString(value));
                }
            }

            @Override
            public void remove(String key) {
                values().remove(key);
            }

            private Map<Object, Object> values() {
                return Store.scratch("HRAppCache:" + region);
            }
        };
    }
}
