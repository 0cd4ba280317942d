/*
 * Posts a FriendApprovalReq and decodes the reply into FriendApprovalRes. The JSON body is fixed
 * at construction, and connect attaches the session id and crypto key current at that moment. The
 * reply is decoded with the session's key, and onSuccess writes the returned id and key back into
 * the shared SessionData.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.FriendApprovalReq;
import com.quatera.school.api.social.model.FriendApprovalRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class FriendApproval extends AbstractHttp<FriendApprovalRes>  {
  private SessionData session;

  public FriendApproval(final String url, final FriendApprovalReq req, final SessionData session) {
    this.url = url;
    this.session = session;
    this.json = this.asJson(req);
    // Unlike the success log, this line carries no URL prefix.
    Logger.debug("REQUEST JSON:" + json);
  }

  @Override
  public void connect(final Environment environment) {
    // Net.HttpMethods.POST is the libGDX constant for the "POST" method string.
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    this.processReq(request, session.sessionId, session.cryptoKey);
    this.connectInternal(environment, request);
  }

  @Override
  protected FriendApprovalRes convertResponse(final Net.HttpResponse httpRes) throws Exception {
    return this.convertRes(httpRes, this.session.cryptoKey, FriendApprovalRes.class);
  }

  @Override
  public void onSuccess(final FriendApprovalRes res) {
    // Replacing both values keeps the shared session in step with the server, since the next
    // request reads them in connect.
    this.session.sessionId = res.sessionId;
    this.session.cryptoKey = res.cryptoKey;
    Logger.debug(url + " RES:" + res);
  }

  /**
   * Failures leave the session untouched.
   */
  @Override
  public void onFailure(int statusCode, byte[] responseContent) {
    // nop
  }
}
