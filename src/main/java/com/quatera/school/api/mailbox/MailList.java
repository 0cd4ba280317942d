/*
 * Fetches the mail list and is marked @Deprecated. It is otherwise wired like the other session
 * calls: JSON from the constructor, POST in connect with the session id and key, decoding with the
 * key, then rotation of id and key on success.
 */
package com.quatera.school.api.mailbox;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.mailbox.model.MailListReq;
import com.quatera.school.api.mailbox.model.MailListRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

@Deprecated
public class MailList extends AbstractHttp<MailListRes> {
  private SessionData session;

  public MailList(String url, MailListReq reqModel, SessionData session) {
    this.url = url;
    this.session = session;
    this.json = asJson(reqModel);
    Logger.debug(url + " REQUEST JSON:" + json);
  }

  @Override
  public void connect(Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    processReq(request, session.sessionId, session.cryptoKey);

    connectInternal(environment, request);
  }

  @Override
  protected MailListRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
    // The key passed here must still be the one the request was sent with; onSuccess overwrites
    // it, so decoding after that would use the new key.
    return convertRes(httpResponse, session.cryptoKey, MailListRes.class);
  }

  @Override
  public void onSuccess(MailListRes response) {
    session.sessionId = response.sessionId;
    session.cryptoKey = response.cryptoKey;
    Logger.debug(url + " RES:" + response);
  }

  @Override
  public void onFailure(int statusCode, byte[] content) {

  }
}
