package zx;

import java.util.Map;

// 缓存接口
public interface CacheStore {

    // 关闭
    void close();

    // 删除
    void remove(String id);

    // 读取
    String get(String id);

    // 写入，minutes 为 0 时不过期
    void set(String id, String value, Integer minutes);

    // 自增
    void increase(String id);

    // 自减
    void decrease(String id);

    // 设置哈希字段
    long hashSet(String id, String prop, int number);

    // 设置哈希
    void hashSet(String id, Map<String, Integer> data);

    // 读取哈希，不存在为空表
    Map<String, Integer> hashGet(String id);
}
