// Stand-in for the platform class: typed access to a form's page cache (values other than texts are kept as JSON).
package kd.hr.hbp.common.cache;

import com.alibaba.fastjson.JSON;

import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import standin.Json;

public class HRPageCache {
    private final IPageCache pageCache;

    public HRPageCache(IFormView view) {
        this.pageCache = view.getPageCache();
    }

    public void put(String key, Object value) {
        pageCache.put(key, value == null || value instanceof String ? (String) value : JSON.toJSONString(value));
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        String text = pageCache.get(key);
        if (text == null || type == String.class) {
            return (T) text;
        }
        return (T) Json.toJava(JSON.parse(text), type);
    }
}
