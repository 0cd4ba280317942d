package com.quatera.school.api.ranking;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.ranking.model.RankingRankersReq;
import com.quatera.school.api.ranking.model.RankingRankersRes;
import com.quatera.school.entity.SessionData;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.Logger;

/**
 * Fetches one page of an event's rankers (offset and limit). On success the session id and key are
 * replaced with the pair the server returns.
 */
public class RankingRankers extends AbstractHttp<RankingRankersRes> {
  private SessionData session;

  public RankingRankers(String url, RankingRankersReq req, SessionData session) {
    this.url = url;
    this.session = session;
    json = asJson(req);
    Logger.debug(url + " REQUEST JSON:" + json);
  }

  @Override
  public void connect(Environment environment) {
    Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.POST);
    // The session id and key are read at connect time, so a pair updated by an earlier success
    // is used.
    processReq(request, session.sessionId, session.cryptoKey);
    connectInternal(environment, request);
  }

  @Override
  protected RankingRankersRes convertResponse(Net.HttpResponse httpResponse) throws Exception {
    return convertRes(httpResponse, session.cryptoKey, RankingRankersRes.class);
  }

  @Override
  public void onSuccess(RankingRankersRes res) {
    session.sessionId = res.sessionId;
    session.cryptoKey = res.cryptoKey;
    Logger.debug(url + " RES:" + res);
  }

  @Override
  public void onFailure(int statusCode, byte[] responseBytes) {
  }
}
