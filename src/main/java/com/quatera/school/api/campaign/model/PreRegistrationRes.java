/*
 * Pre-registration reply holding a result code and a Mailbox entry; toString prints the masked
 * ApiResponse text plus the mail, but not resultCode.
 */
package com.quatera.school.api.campaign.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quatera.school.api.common.model.ApiResponse;
import com.quatera.school.api.mailbox.model.Mailbox;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PreRegistrationRes extends ApiResponse {
    public Mailbox mail;
    public int resultCode;

    @Override
    public String toString() {
        String str = "PreRegistrationRes {" + super.toString();
        str += " mail:" + mail;
        str += " }";
        return str;
    }
}
