// Stand-in for the platform interface: one region of the shared application cache.
package kd.hr.hbp.common.cache;

public interface IHRAppCache {
    /** The value under key as type, or null when nothing is cached. */
    <T> T get(String key, Class<T> type);

    void put(String key, Object value);

    void remove(String key);
}
