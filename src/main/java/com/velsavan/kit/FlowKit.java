package com.velsavan.kit;

import com.velsavan.domain.FlowConfig;

import zx.bl;

/**
 * type and step go straight through to bl; nothing is checked here.
 */
public class FlowKit {

    public static FlowConfig get(String type) {
        return bl.b(type);
    }

    public static void update(String type, int step) {
        bl.a(type, step);
    }
}
