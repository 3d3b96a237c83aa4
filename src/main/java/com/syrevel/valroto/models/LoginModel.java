package com.syrevel.valroto.models;

import java.io.Serializable;

/**
 * Tokens from the login service. Stored with Gson by LoginCache and passed as a Serializable
 * intent extra. expiresIn is in seconds and counts from timestamp, the issue time in milliseconds.
 */
public class LoginModel implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String messageCode;
    private String messageDescription;
    public String accessToken;
    public String refreshToken;
    private long expiresIn;
    private long timestamp;

    public LoginModel(String messageCode, String messageDescription, String accessToken, String refreshToken,
                      long expiresIn, long timestamp)
    {
        this.messageCode = messageCode;
        this.messageDescription = messageDescription;
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
        this.expiresIn = expiresIn;
        this.timestamp = timestamp;
    }

    private long getExpiryTime()
    {
        return timestamp + expiresIn * 1000;
    }

    public boolean isExpired()
    {
        return System.currentTimeMillis() >= getExpiryTime();
    }

    /**
     * True once less than a quarter of the token's lifetime is left, until it expires. For a one
     * hour token that is its last 15 minutes.
     */
    public boolean shouldRefreshToken()
    {
        long left = getExpiryTime() - System.currentTimeMillis();
        return left > 0 && left < expiresIn * 1000 / 4;
    }
}
