/*
 * Request fields for the mail-read call: the same identity fields as the list request, several
 * data payloads as objects and byte arrays, and the list of coupon ids to act on.
 */
package com.quatera.school.api.mailbox.model;

import com.quatera.school.entity.ApiDetail;
import com.quatera.school.entity.CoreData;

import java.util.List;

public class MailReadReq {

    public String clientVersion;
    public String uuid;
    public int targetType;
    public String code;
    public CoreData coreData;
    public byte[] homeData;
    public List<ApiDetail> details;
    public byte[] userData;
    public byte[] tiles;
    public List<String> couponIds;
}
