/*
 * Jackson-mapped holder for a single integer recycle percentage.
 */
package com.quatera.school.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class RecycleData {
    public int recycle_percentage;
}
