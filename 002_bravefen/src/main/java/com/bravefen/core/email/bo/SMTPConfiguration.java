/*
 * Holds mutable SMTP settings that EmailService.send is given with each mail.
 */
package com.bravefen.core.email.bo;

/**
 * SMTP server and account that a mail is sent through.
 */
public class SMTPConfiguration {

    private String host;
    /**
     * Null until set, because it is an Integer rather than an int.
     */
    private Integer port;
    private String username;
    private String password;
    /**
     * The three flags default to false, so STARTTLS and authentication stay off unless set.
     */
    private boolean startTlsEnable;
    private boolean smtpAuth;
    private boolean debug;

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public Integer getPort() { return port; }

    public void setPort(Integer port) { this.port = port; }

    public String getUsername() { return username; }

    public void setUsername(String username) { this.username = username; }

    public String getPassword() { return password; }

    public void setPassword(String password) { this.password = password; }

    public boolean isStartTlsEnable() { return startTlsEnable; }

    public void setStartTlsEnable(boolean startTlsEnable) { this.startTlsEnable = startTlsEnable; }

    public boolean isSmtpAuth() { return smtpAuth; }

    public void setSmtpAuth(boolean smtpAuth) { this.smtpAuth = smtpAuth; }

    /**
     * Debug has no setter in this class, so it keeps its default false.
     */
    public boolean isDebug() { return debug; }
}
