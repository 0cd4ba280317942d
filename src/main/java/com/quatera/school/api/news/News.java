/*
 * Fetches only the last-modified time of a news resource. connect sends a HEAD request to the
 * server URL built from the stored path, and convertResponse parses the last-modified header into
 * epoch milliseconds inside a NewsRes. The success and failure callbacks here are empty.
 */
package com.quatera.school.api.news;

import com.badlogic.gdx.Net;
import com.quatera.school.api.AbstractHttp;
import com.quatera.school.api.news.model.NewsRes;
import com.quatera.school.framework.Environment;
import com.quatera.school.framework.PackageType;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

public class News extends AbstractHttp<NewsRes> {

    public News(final String url) {
        this.url = url;
    }

    @Override
    public void connect(final Environment env) {
        Net.HttpRequest httpRequest = new Net.HttpRequest("HEAD");
        httpRequest.setUrl(PackageType.serverUrl(url));
        connectInternal(env, httpRequest);
    }

    @Override
    protected NewsRes convertResponse(final Net.HttpResponse httpResponse) throws Exception {
        // The pattern follows the HTTP date layout. The English locale keeps day and month names
        // parseable whatever the device locale is.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        // UTC is only the default zone; the zone written in the header decides the parsed instant.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // An unparseable header value throws ParseException, which leaves convertResponse.
        long last_update = sdf.parse(httpResponse.getHeader("last-modified")).getTime();
        NewsRes newsRes = new NewsRes();
        newsRes.last_update = last_update;
        return newsRes;
    }

    @Override
    public void onSuccess(final NewsRes result) {
    }

    @Override
    public void onFailure(final int statusCode, final byte[] errorResponse) {
    }
}
