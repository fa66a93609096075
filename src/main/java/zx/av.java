package zx;

import java.util.Map;

// 缓存接口
public interface av {

    // 关闭
    void a();

    // 删除
    void a(String id);

    // 读取
    String c(String id);

    // 写入，minutes 为 0 时不过期
    void a(String id, String value, Integer minutes);

    // 自增
    void d(String id);

    // 自减
    void e(String id);

    // 设置哈希字段
    long a(String id, String prop, int number);

    // 设置哈希
    void a(String id, Map<String, Integer> data);

    // 读取哈希，不存在为空表
    Map<String, Integer> b(String id);
}
