/*
 * Requests the limited deco list over POST. The constructor serializes the request once, and
 * connect attaches the session's current id and key through the AbstractHttp helpers.
 * convertResponse decodes the reply with that key, and onSuccess writes the reply's new id and key
 * into the shared SessionData for the next call.
 */
package com.quatera.school.api.limited_deco;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.limited_deco.model.LimitedDecoListReq;
import com.quatera.school.api.limited_deco.model.LimitedDecoListRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class LimitedDecoList extends AbstractHttp<LimitedDecoListRes> {
  private SessionData session;

  public LimitedDecoList(String url, LimitedDecoListReq req, SessionData session) {
    this.url = url;
    this.session = session;
    this.json = asJson(req);
    Logger.debug(url + " REQUEST JSON:" + json);
  }

  @Override
  public void connect(Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    processReq(request, session.sessionId, session.cryptoKey);
    connectInternal(environment, request);
  }

  @Override
  protected LimitedDecoListRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
    // Reads session.cryptoKey at call time, so decoding has to happen before onSuccess replaces
    // the key.
    return convertRes(httpResponse, session.cryptoKey, LimitedDecoListRes.class);
  }

  @Override
  public void onSuccess(LimitedDecoListRes response) {
    session.sessionId = response.sessionId;
    session.cryptoKey = response.cryptoKey;
    Logger.debug(url + " RES:" + response);
  }

  @Override
  public void onFailure(int statusCode, byte[] content) {

  }
}
