/*
 * Callback contract for handling a server-sent event request.
 */
package com.velsavan.interfaces;

import com.velsavan.domain.SseRequest;

public interface IServerSentEventHandle{

    void excute(SseRequest request);

}
