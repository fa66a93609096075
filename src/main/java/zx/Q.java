package zx;

// 带加载时间的值
public class Q {

    private long time;
    private Object value;

    // 加载时间
    public long a() {
        return time;
    }

    // 设置加载时间
    public void a(long time) {
        this.time = time;
    }

    // 设置值
    public void a(Object value) {
        this.value = value;
    }

    // 值
    public Object b() {
        return value;
    }
}
