/*
 * Posts a MysteryBoxReq and decodes the reply into MysteryBoxRes. The JSON body is built once at
 * construction; connect adds the session id and crypto key and passes the request to
 * connectInternal. The reply is decoded with the session's crypto key, and onSuccess writes the
 * returned id and key back into the shared SessionData.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.MysteryBoxReq;
import com.quatera.school.api.social.model.MysteryBoxRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class MysteryBox extends AbstractHttp<MysteryBoxRes> {
  /**
   * Package-private and final: the reference never changes, but onSuccess rewrites its id and key.
   */
  final SessionData session;

  public MysteryBox(final String url, final MysteryBoxReq req, final SessionData session) {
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
  protected MysteryBoxRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
    return this.convertRes(httpRes, session.cryptoKey, MysteryBoxRes.class);
  }

  @Override
  public void onSuccess(final MysteryBoxRes res) {
    // The next request from this session sends these values.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    Logger.debug(this.url + " RES:" + res);
  }

  /**
   * Failures leave the session unchanged.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {
    // nop
  }
}
