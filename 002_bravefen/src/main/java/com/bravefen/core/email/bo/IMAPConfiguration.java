package com.bravefen.core.email.bo;

/**
 * IMAP server and mailbox to read. The port and the timeouts (milliseconds) are text, as they go
 * into the mail session properties. SSL is on by default, STARTTLS off.
 */
public class IMAPConfiguration {

    private final String host;
    private final String port;
    private final String username;
    private final String password;
    private final String connectionTimeout;
    private final String timeout;
    private boolean startTlsEnable;
    private boolean startSslEnable = true;

    public IMAPConfiguration(String host, String port, String username, String password,
                             String connectionTimeout, String timeout) {
        this.host = host;
        this.port = port;
        this.username = username;
        this.password = password;
        this.connectionTimeout = connectionTimeout;
        this.timeout = timeout;
    }

    public String getHost() { return host; }

    public String getPort() { return port; }

    public String getUsername() { return username; }

    public String getPassword() { return password; }

    public String getConnectionTimeout() { return connectionTimeout; }

    public String getTimeout() { return timeout; }

    public boolean isStartTlsEnable() { return startTlsEnable; }

    public boolean isStartSslEnable() { return startSslEnable; }
}
