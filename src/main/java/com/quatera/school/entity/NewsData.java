/*
 * Jackson-mapped times at which news was last shown and last modified.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NewsData {
  public long last_show;
  public long last_modified = 0L;
}
