/*
 * Tenant check hook whose default accepts every request data.
 */
package com.velsavan.interfaces;

import com.velsavan.ZenData;

public interface ITenantCheck {

    default boolean execute(ZenData data) {
        return true;
    }
}
