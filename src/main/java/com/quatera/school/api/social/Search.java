/*
 * Posts a search request by passing the session's id and key to processReq, then decodes the reply
 * with the session key. On success, the reply's session id and key replace those in the shared
 * SessionData, so later calls on that session use the new pair.
 */
package com.quatera.school.api.social;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.social.model.SearchReq;
import com.quatera.school.api.social.model.SearchRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

public class Search extends AbstractHttp<SearchRes> {
  final SessionData session;

  public Search(String url, SearchReq req, SessionData session) {
    this.url = url;
    this.session = session;
    this.json = asJson(req);
    Logger.debug(url + " REQUEST JSON:" + json);
  }

  @Override
  public void connect(Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest("POST");
    processReq(request, session.sessionId, session.cryptoKey);
    connectInternal(environment, request);
  }

  @Override
  protected SearchRes convertResponse(Net.HttpResponse response) throws Exception {
    return convertRes(response, session.cryptoKey, SearchRes.class);
  }

  @Override
  public void onSuccess(SearchRes res) {
    // The id and key are overwritten together, so the next request pairs them as this reply issued
    // them.
    session.sessionId = res.sessionId;
    session.cryptoKey = res.cryptoKey;
    Logger.debug(url + " RES:" + res);
  }

  /**
   * Failures do nothing, so the session keeps its previous id and key.
   */
  @Override
  public void onFailure(int status_code, byte[] body) {

  }
}
