/*
 * Posts a FriendRejectReq and decodes the reply into FriendRejectRes. The constructor fixes the
 * JSON body, and connect reads the session id and crypto key at send time before calling
 * connectInternal. The reply is decoded with the session's crypto key, and onSuccess copies the
 * returned id and key into the shared SessionData.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FriendRejectReq;
import com.quatera.school.api.social.model.FriendRejectRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FriendReject extends AbstractHttp<FriendRejectRes> {

  private SessionData session;

  public FriendReject(final String url, final FriendRejectReq req, final SessionData session) {
    this.url = url;
    this.session = session;
    this.json = this.asJson(req);
    // This request log has no URL prefix, unlike the success log.
    Logger.debug("REQUEST JSON:" + this.json);
  }

  @Override
  public void connect(final Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    this.processReq(request, session.sessionId, session.cryptoKey);
    this.connectInternal(environment, request);
  }

  @Override
  protected FriendRejectRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
    return this.convertRes(httpRes, session.cryptoKey, FriendRejectRes.class);
  }

  @Override
  public void onSuccess(final FriendRejectRes res) {
    // Updating the shared session means the next call sends the id and key from this reply.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    Logger.debug(this.url + " RES:" + res);
  }

  /**
   * Failures are ignored without touching the session.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {
    // nop
  }
}
