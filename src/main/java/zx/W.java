package zx;

import com.velsavan.ZenEngine;

// 唯一的 ZenEngine
public class W {

    private static final ZenEngine ENGINE = new ZenEngine();

    public static ZenEngine a() {
        return ENGINE;
    }
}
