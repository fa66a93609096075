/*
 * Holder that pairs a value with the time it was loaded.
 */
package zx;

import lombok.Getter;
import lombok.Setter;

// 带加载时间的值
@Getter
@Setter
public class LoadedValue {

    private long time; // 加载时间
    private Object value; // 值
}
