package com.bravefen.bo.common.flutter;

/**
 * The delivery status that central reports for an SMS that a tenant sent; guid is the reference key of the SMS.
 */
public class MpsOutboundStatus {

    private String tenantId;
    private String guid;
    private String status;

    public String getTenantId() {
        return tenantId;
    }

    public void setTenantId(final String tenantId) {
        this.tenantId = tenantId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(final String guid) {
        this.guid = guid;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(final String status) {
        this.status = status;
    }
}
