package com.bravefen.bo.ims.config;

/**
 * A tenant's configuration of the genomics lab service: its API user, the stored password and subscription key
 * (read through Cril.d), the folder that lab results are written to, and the IVF center that the TRFs name.
 */
public class ImsCooperGenomicsLabConfiguration {

    private String userName;
    private String password;
    private String subscriptionKey;
    private String resultFilePath;
    private String centerCode;
    private String ivfCenterName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(final String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getSubscriptionKey() {
        return subscriptionKey;
    }

    public void setSubscriptionKey(final String subscriptionKey) {
        this.subscriptionKey = subscriptionKey;
    }

    public String getResultFilePath() {
        return resultFilePath;
    }

    public void setResultFilePath(final String resultFilePath) {
        this.resultFilePath = resultFilePath;
    }

    public String getCenterCode() {
        return centerCode;
    }

    public void setCenterCode(final String centerCode) {
        this.centerCode = centerCode;
    }

    public String getIvfCenterName() {
        return ivfCenterName;
    }

    public void setIvfCenterName(final String ivfCenterName) {
        this.ivfCenterName = ivfCenterName;
    }
}
