/*
 * Posts a FriendRequestReq and decodes the reply into FriendRequestRes. The request JSON is
 * serialized once in the constructor, and connect attaches the session id and crypto key current
 * when it runs. onSuccess stores the returned id and key in the shared SessionData so that later
 * requests built from it send them.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FriendRequestReq;
import com.quatera.school.api.social.model.FriendRequestRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FriendRequest extends AbstractHttp<FriendRequestRes> {

  private SessionData session;

  public FriendRequest(final String url, final FriendRequestReq req, final SessionData session) {
    this.url = url;
    this.session = session;
    this.json = this.asJson(req);
    Logger.debug(this.url + " REQUEST JSON:" + this.json);
  }

  @Override
  public void connect(final Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    this.processReq(request, session.sessionId, session.cryptoKey);
    this.connectInternal(environment, request);
  }

  @Override
  protected FriendRequestRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
    // Decoding reads the session's key at the moment this runs.
    return this.convertRes(httpRes, this.session.cryptoKey, FriendRequestRes.class);
  }

  @Override
  public void onSuccess(final FriendRequestRes res) {
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    // Logs under a fixed path label rather than the url field.
    Logger.debug("/friend/req RES:" + res);
  }

  /**
   * The body is empty, so a failure changes no state.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {

  }
}
