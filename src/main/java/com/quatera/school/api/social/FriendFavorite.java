/*
 * Posts a FriendFavoriteReq and decodes the reply into FriendFavoriteRes. The request JSON is
 * built once in the constructor, and connect attaches the session id and crypto key current at
 * send time. onSuccess then stores the returned id and key in the shared SessionData, so the next
 * request from that session uses them.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FriendFavoriteReq;
import com.quatera.school.api.social.model.FriendFavoriteRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FriendFavorite extends AbstractHttp<FriendFavoriteRes> {

  private SessionData session;

  public FriendFavorite(final String url, final FriendFavoriteReq req, final SessionData session) {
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
  protected FriendFavoriteRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
    return this.convertRes(httpRes, this.session.cryptoKey, FriendFavoriteRes.class);
  }

  @Override
  public void onSuccess(final FriendFavoriteRes res) {
    // Both fields are replaced together, so the id and key sent next always come from the same
    // reply.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    // Logs under a fixed path label rather than the url field.
    Logger.debug("/c/social/fav RES:" + res);
  }

  /**
   * Failures are ignored and the session keeps its earlier values.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {
    // nop
  }
}
