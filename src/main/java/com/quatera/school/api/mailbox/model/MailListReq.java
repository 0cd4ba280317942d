/*
 * Plain field holder for the mail-list request parameters.
 */
package com.quatera.school.api.mailbox.model;

public class MailListReq {

    public String clientVersion;
    public String uuid;
    public int targetType;
    public String code;
}
