package com.velsavan.kit;

import com.velsavan.domain.FlowConfig;

import zx.FlowStore;

/**
 * type and step go straight through to FlowStore; nothing is checked here.
 */
public class FlowKit {

    public static FlowConfig get(String type) {
        return FlowStore.get(type);
    }

    public static void update(String type, int step) {
        FlowStore.setStep(type, step);
    }
}
