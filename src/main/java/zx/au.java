package zx;

import java.util.HashMap;
import java.util.Map;

// 本地缓存实现
public class au extends LocalCache implements av {

    public au() {
        super(4, 100000);
    }

    @Override
    public void a() {
        clear();
    }

    @Override
    public void a(String id) {
        remove(id);
    }

    @Override
    public String c(String id) {
        return get(id);
    }

    @Override
    public void a(String id, String value, Integer minutes) {
        put(id, value, minutes);
    }

    @Override
    public void d(String id) {
        add(id, 1);
    }

    @Override
    public void e(String id) {
        add(id, -1);
    }

    @Override
    public long a(String id, String prop, int number) {
        return hash(id).put(prop, number) == null ? 1 : 0;
    }

    @Override
    public void a(String id, Map<String, Integer> data) {
        hash(id).putAll(data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> b(String id) {
        Object value = value(id);
        return value instanceof Map ? new HashMap<>((Map<String, Integer>) value) : new HashMap<>();
    }
}
