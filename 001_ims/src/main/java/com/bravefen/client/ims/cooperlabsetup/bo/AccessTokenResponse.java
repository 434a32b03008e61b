package com.bravefen.client.ims.cooperlabsetup.bo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The genomics lab's answer to GetToken: the bearer token of its API.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AccessTokenResponse {

    private String accessToken;

    public String getAccessToken() {
        return accessToken;
    }
}
