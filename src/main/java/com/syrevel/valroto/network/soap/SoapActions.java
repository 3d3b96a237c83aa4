/*
 * Holds the SOAP operation names that the body builders insert as element names in the request
 * envelopes.
 */
package com.syrevel.valroto.network.soap;

/**
 * Contract class with constants of SOAP actions
 */
public class SoapActions {

    public static String REFRESH_ACCESS_TOKEN = "AuthorizeRefreshTokenV2";
    public static String GENERATE_ACCESS_TOKEN = "GenerateAccessTokenV2";
    public static String GET_LOGIN_NAME_BY_EMAIL = "GetLoginNameByEmail";
    public static String GET_C_AUTH_ENDPOINT = "GetCAuthEndpoint";
}
