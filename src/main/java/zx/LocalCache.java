/*
 * In-process CacheStore built on a size-bounded Guava cache, where each entry carries its own
 * expiry instant. Entries are not removed by a timer: value drops an expired entry when it is
 * read. Plain strings, counters stored as decimal strings and hash maps share one id space, and
 * each read returns only the kind of value it expects.
 */
package zx;

import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

// 本地缓存：每项可带过期分钟数
public class LocalCache implements CacheStore {

    // 缓存值与过期时刻（毫秒，0 为不过期）
    private static final class Entry {
        final Object value;
        final long expireAt;

        Entry(Object value, long expireAt) {
            this.value = value;
            this.expireAt = expireAt;
        }
    }

    /**
     * Guava evicts entries once maximumSize is reached, whatever their expiry.
     */
    private final Cache<String, Entry> cache;

    public LocalCache(int concurrencyLevel, long maximumSize) {
        this.cache = CacheBuilder.newBuilder().concurrencyLevel(concurrencyLevel).maximumSize(maximumSize).build();
    }

    // 读取未过期的值
    private Object value(String id) {
        Entry entry = cache.getIfPresent(id);
        if (entry == null) return null;
        // An expiry of 0 means the entry never expires. Otherwise the entry is dead as soon as the
        // clock reaches expireAt.
        if (entry.expireAt > 0 && entry.expireAt <= System.currentTimeMillis()) {
            cache.invalidate(id);
            return null;
        }
        return entry.value;
    }

    // 取字符串
    @Override
    public String get(String id) {
        Object value = value(id);
        // A value that is not a string, such as a hash, reads as null.
        return value instanceof String ? (String) value : null;
    }

    // 存值，minutes 为 null 或 0 时不过期
    public void put(String id, Object value, Integer minutes) {
        // For example, 5 minutes gives now + 300000 ms. The long factor stops large minute counts
        // from overflowing int.
        long expireAt = minutes == null || minutes == 0 ? 0 : System.currentTimeMillis() + minutes * 60000L;
        cache.put(id, new Entry(value, expireAt));
    }

    // 取哈希，不存在时建立
    @SuppressWarnings("unchecked")
    private synchronized Map<String, Integer> hash(String id) {
        // synchronized so two callers cannot each create a separate map for the same id.
        Object value = value(id);
        // A missing value, an expired value or a value of another kind is replaced by a new empty
        // map that never expires.
        if (value instanceof Map) return (Map<String, Integer>) value;
        Map<String, Integer> map = new ConcurrentHashMap<>();
        put(id, map, 0);
        return map;
    }

    // 数值增减，保留原有的过期时刻
    private synchronized long add(String id, long delta) {
        // The old expiry is kept only when a string value existed. A counter started on a missing
        // or expired key never expires. For example, "4" with delta -1 becomes "3". Text that is
        // not a number makes Long.parseLong throw.
        Entry entry = cache.getIfPresent(id);
        String value = get(id);
        long result = (value == null ? 0 : Long.parseLong(value)) + delta;
        cache.put(id, new Entry(String.valueOf(result), value == null || entry == null ? 0 : entry.expireAt));
        return result;
    }

    // 删除
    @Override
    public void remove(String id) {
        cache.invalidate(id);
    }

    // 清空
    public void clear() {
        cache.invalidateAll();
    }

    // 关闭即清空
    @Override
    public void close() {
        clear();
    }

    @Override
    public void set(String id, String value, Integer minutes) {
        put(id, value, minutes);
    }

    @Override
    public void increase(String id) {
        add(id, 1);
    }

    @Override
    public void decrease(String id) {
        add(id, -1);
    }

    @Override
    public long hashSet(String id, String prop, int number) {
        // Returns 1 when prop was new and 0 when it replaced a value, the same count Redis HSET
        // gives.
        return hash(id).put(prop, number) == null ? 1 : 0;
    }

    @Override
    public void hashSet(String id, Map<String, Integer> data) {
        hash(id).putAll(data);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Integer> hashGet(String id) {
        Object value = value(id);
        // Returns a copy, so callers cannot change the cached map. A missing id gives an empty
        // map.
        return value instanceof Map ? new HashMap<>((Map<String, Integer>) value) : new HashMap<>();
    }
}
