package com.bravefen.bo.ims.config;

/**
 * A tenant's ENGAGED_MD service configuration: the EngagedMD account that patients are posted with, the folder that
 * signed documents are copied to, and the keys of the S3 bucket that holds them. The password and the keys are stored
 * values that go through Cril.
 */
public class ImsEngagedMdConfiguation {

    private String username;
    private String password;
    private String practiceId;
    private String destinationPath;
    private AwsConfiguration awsConfiguration;

    public String getUsername() {
        return username;
    }

    public void setUsername(final String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(final String password) {
        this.password = password;
    }

    public String getPracticeId() {
        return practiceId;
    }

    public void setPracticeId(final String practiceId) {
        this.practiceId = practiceId;
    }

    public String getDestinationPath() {
        return destinationPath;
    }

    public void setDestinationPath(final String destinationPath) {
        this.destinationPath = destinationPath;
    }

    public AwsConfiguration getAwsConfiguration() {
        return awsConfiguration;
    }

    public void setAwsConfiguration(final AwsConfiguration awsConfiguration) {
        this.awsConfiguration = awsConfiguration;
    }

    public static class AwsConfiguration {

        private String accessKey;
        private String secretAccessKey;

        public String getAccessKey() {
            return accessKey;
        }

        public void setAccessKey(final String accessKey) {
            this.accessKey = accessKey;
        }

        public String getSecretAccessKey() {
            return secretAccessKey;
        }

        public void setSecretAccessKey(final String secretAccessKey) {
            this.secretAccessKey = secretAccessKey;
        }
    }
}
