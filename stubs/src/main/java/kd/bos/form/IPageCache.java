// Stand-in for the platform interface: a form's page cache of texts by key.
package kd.bos.form;

public interface IPageCache {
    String get(String key);

    void put(String key, String value);

    void remove(String key);
}
