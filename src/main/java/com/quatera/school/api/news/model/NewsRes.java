/*
 * Holds the news last-modified time in epoch milliseconds, as filled in from the HEAD response
 * header.
 */
package com.quatera.school.api.news.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsRes {

    public long last_update;


    @Override
    public String toString() {
        return "NewsRes{" +
                "last_update=" + last_update +
                '}';
    }
}
