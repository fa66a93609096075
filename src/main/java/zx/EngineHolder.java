/*
 * Eagerly creates one ZenEngine when the class loads and hands it out.
 */
package zx;

import com.velsavan.ZenEngine;

// 唯一的 ZenEngine
public class EngineHolder {

    private static final ZenEngine ENGINE = new ZenEngine();

    public static ZenEngine get() {
        return ENGINE;
    }
}
