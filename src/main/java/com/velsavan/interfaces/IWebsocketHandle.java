/*
 * Handler contract that maps a websocket URI and data to a result.
 */
package com.velsavan.interfaces;

import com.velsavan.ZenData;
import com.velsavan.ZenResult;

public interface IWebsocketHandle  {

    public ZenResult excute(String uri, ZenData req);

}
