/*
 * Posts a FriendGardenReq and decodes the reply into FriendGardenRes. The body is serialized once
 * in the constructor; connect adds the session id and crypto key and passes the request to
 * connectInternal. The reply is decoded with the session's crypto key, and onSuccess writes the
 * returned id and key into the shared SessionData for the following call.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FriendGardenReq;
import com.quatera.school.api.social.model.FriendGardenRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FriendGarden extends AbstractHttp<FriendGardenRes> {
  private SessionData session;

  public FriendGarden(final String url, final FriendGardenReq req, final SessionData session) {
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
  protected FriendGardenRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
    // The class argument tells convertRes which type to build from the decoded body.
    return this.convertRes(httpResponse, this.session.cryptoKey, FriendGardenRes.class);
  }

  @Override
  public void onSuccess(final FriendGardenRes res) {
    // Later requests from this session read these values in connect.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    Logger.debug(this.url + " RES:" + res);
  }

  /**
   * Failures leave the session's id and key as they were.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {
    // nop
  }
}
