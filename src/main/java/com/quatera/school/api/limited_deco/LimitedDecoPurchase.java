/*
 * Sends a limited deco purchase over POST, on the same path as the list call. The constructor
 * serializes the request, connect attaches the session id and key, the reply is decoded with the
 * key, and the returned id and key are adopted on success.
 */
package com.quatera.school.api.limited_deco;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.limited_deco.model.LimitedDecoPurchaseReq;
import com.quatera.school.api.limited_deco.model.LimitedDecoPurchaseRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class LimitedDecoPurchase extends AbstractHttp<LimitedDecoPurchaseRes> {
  private SessionData session;

  public LimitedDecoPurchase(String url, LimitedDecoPurchaseReq req, SessionData session) {
    this.url = url;
    this.session = session;
    this.json = asJson(req);
    // Unlike the list, friend, invite and mail calls, this one sets a retry count of 3 on the base
    // class.
    this.setRetryCount(3);
    Logger.debug(url + " REQUEST JSON:" + json);
  }

  @Override
  public void connect(Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    processReq(request, session.sessionId, session.cryptoKey);

    connectInternal(environment, request);
  }

  @Override
  protected LimitedDecoPurchaseRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
    return convertRes(httpResponse, session.cryptoKey, LimitedDecoPurchaseRes.class);
  }

  @Override
  public void onSuccess(final LimitedDecoPurchaseRes response) {
    session.sessionId = response.sessionId;
    session.cryptoKey = response.cryptoKey;
    Logger.debug(url + " RES:" + response);
  }

  @Override
  public void onFailure(int statusCode, byte[] content) {

  }
}
