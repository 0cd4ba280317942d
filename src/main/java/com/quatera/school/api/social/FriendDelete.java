/*
 * Posts a FriendDeleteReq and decodes the reply into FriendDeleteRes. The constructor serializes
 * the request once; connect attaches the session id and crypto key and hands off to
 * connectInternal. The reply is decoded with the session's crypto key, and onSuccess copies the
 * returned id and key into the shared SessionData for later calls.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FriendDeleteReq;
import com.quatera.school.api.social.model.FriendDeleteRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FriendDelete extends AbstractHttp<FriendDeleteRes> {
  private SessionData session;

  public FriendDelete(final String url, final FriendDeleteReq req, final SessionData session) {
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
  protected FriendDeleteRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
    // Decoding uses whatever key the session holds when this runs.
    return this.convertRes(httpRes, this.session.cryptoKey, FriendDeleteRes.class);
  }

  @Override
  public void onSuccess(final FriendDeleteRes res) {
    // Any request built from this session afterwards sends these new values.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    Logger.debug(this.url + " RES:" + res);
  }

  /**
   * Failures change no state here.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {
    // nop
  }
}
