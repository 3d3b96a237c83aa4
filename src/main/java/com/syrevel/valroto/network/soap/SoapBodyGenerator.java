package com.syrevel.valroto.network.soap;

/**
 * Utility class for generating XML SOAP messages as String bodies
 * for posting to the mobile authentication services.
 */
public class SoapBodyGenerator {
    private static final String TAG = "HTTP Body String";

    /**
     * Creates the SOAP XML body for the login call. Always uses the School Dude body.
     *
     * @param loginName The passed login name or the retrieved login name for the user
     * @param password  The password for the user's credentials
     *
     * @return The body String used for the soap envelope
     */
    public static String getSoapLoginBodyString(String loginName, String password) {
        return getSoapLoginBodyStringForSchoolDude(loginName, password);
    }

    /*
        School Dude
     */

    /**
     * The main method that creates the SOAP message body for the login call to a
     * school dude mobile/single post call.
     *
     * @param loginName The passed login name or the retrieved login name for the user
     * @param password  The password for the user's credentials
     *
     * @return The body String used for the soap envelope
     */
    public static String getSoapLoginBodyStringForSchoolDude(String loginName, String password) {
        // The envelope declares ns for the designation header and ns1 for the operation, and the
        // element prefixes must match those declarations. Text values go through escapeXml. The
        // password sits in a CDATA section, where only "]]>" is special, so it gets escapeCData
        // instead.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>SD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.GENERATE_ACCESS_TOKEN + ">\n" +
                "     <ns1:LoginName>" + escapeXml(loginName) + "</ns1:LoginName>\n" +
                "     <ns1:Password><![CDATA[" + escapeCData(password) + "]]></ns1:Password>\n" +
                "     <ns1:ClientID>SD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>SD_CLIENT_SECRET</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.GENERATE_ACCESS_TOKEN + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /*
        Facility Dude
     */

    /**
     * The main method that creates the SOAP message body for the login call to a
     * facility dude mobile/single post call.
     *
     * @param loginName The passed login name or the retrieved login name for the user
     * @param password  The password for the user's credentials
     *
     * @return The body String used for the soap envelope
     */
    private static String getSoapLoginBodyStringForFacilityDude(String loginName, String password) {
        // Differs from the School Dude login body only in the Designation value and the
        // ClientID/ClientSecret pair. Keep the structure of the two in step when editing either.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" " +
                "xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>FD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.GENERATE_ACCESS_TOKEN + ">\n" +
                "     <ns1:LoginName>" + escapeXml(loginName) + "</ns1:LoginName>\n" +
                "     <ns1:Password><![CDATA[" + escapeCData(password) + "]]></ns1:Password>\n" +
                "     <ns1:ClientID>FD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>FD_CLIENT_SECRET</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.GENERATE_ACCESS_TOKEN + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /**
     * Creates the SOAP XML body for the token refresh call. Always uses the School Dude body.
     *
     * @param refreshToken The refresh token
     *
     * @return The body String used for the soap envelope
     */
    public static String getSoapTokenRefreshBodyString(String refreshToken) {
        return getSoapTokenRefreshBodyStringForSchoolDude(refreshToken);
    }

    /**
     * The main method that creates the SOAP message body for the refresh token call to a
     * school dude mobile/single post call.
     *
     * @param refreshToken The refresh token
     *
     * @return The body String used for the soap envelope
     */
    private static String getSoapTokenRefreshBodyStringForSchoolDude(String refreshToken) {
        // RefreshToken is escaped as plain element text, so a token containing &, < or > still
        // yields well-formed XML.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>SD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.REFRESH_ACCESS_TOKEN + ">\n" +
                "   <ns1:RefreshToken>" + escapeXml(refreshToken) + "</ns1:RefreshToken>\n" +
                "     <ns1:ClientID>SD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>SD_CLIENT_SECRET</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.REFRESH_ACCESS_TOKEN + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /**
     * The main method that creates the SOAP message body for the refresh token call to a
     * facility dude mobile/single post call.
     *
     * @param refreshToken The refresh token
     *
     * @return The body String used for the soap envelope
     */
    private static String getSoapTokenRefreshBodyStringForFacilityDude(String refreshToken) {
        // Same shape as the School Dude refresh body, with the FD designation and the Facility
        // Dude client pair.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" " +
                "xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>FD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.REFRESH_ACCESS_TOKEN + ">\n" +
                "   <ns1:RefreshToken>" + escapeXml(refreshToken) + "</ns1:RefreshToken>\n" +
                "     <ns1:ClientID>FD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>FD_CLIENT_SECRET</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.REFRESH_ACCESS_TOKEN + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /**
     * A "selector" method which calls the School Dude or Facility Dude String message generation
     * for getting a user's User Name (a.k.a. Login Name) from email as a xml SOAP POST body message
     * to the server.
     *
     * @param email      The user's email that will be used in the HTTP request
     * @param isDeciderCall If true, the School Dude body is generated;
     *                   otherwise the Facility Dude body.
     *
     * @return The valid xml envelope String for the SOAP call (School Dude or Facility Dude)
     */
    public static String getConnectAuthenticateLoginName(String email, boolean isDeciderCall) {
        // True picks the SD designation and the School Dude client pair; false picks the FD ones.
        // No other input changes the envelope.
        if (isDeciderCall) {
            return getConnectAuthenticateLoginNameForSchoolDude(email);
        } else {
            return getConnectAuthenticateLoginNameForFacilityDude(email);
        }
    }

    /**
     * Creates the xml SOAP POST body for getting the authentication endpoint for the user.
     * Always uses the School Dude body.
     *
     * @param loginName The login name (or user name) retrieved from the email
     *
     * @return The valid xml envelope String for the SOAP call
     */
    public static String getConnectAuthenticateEndpoint(String loginName) {
        // Unlike getConnectAuthenticateLoginName, this takes no selector and always sends the SD
        // designation.
        return getConnectAuthenticateEndpointForSchoolDude(loginName);
    }

    /*
        School Dude
     */

    /**
     * Creates the String message for getting a user's User Name (a.k.a. Login Name)
     * from the email's alias in the server.
     *
     * @param email The user's email the user provided to the authentication, to relate their
     *              account(s) with
     *
     * @return The valid xml envelope String for the SOAP call for School Dude.
     */
    private static String getConnectAuthenticateLoginNameForSchoolDude(String email) {
        // The Email value is escaped, so characters such as & in an address can't break the XML.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" xmlns:ns=\"SoapHeaderDesignation/2014\" xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>SD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.GET_LOGIN_NAME_BY_EMAIL + ">\n" +
                "   <ns1:Email>" + escapeXml(email) + "</ns1:Email>\n" +
                "     <ns1:ClientID>SD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>SD_CLIENT_SECRET</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.GET_LOGIN_NAME_BY_EMAIL + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /*
        Facility Dude
     */

    /**
     * Creates the String message for getting a user's User Name (a.k.a. Login Name)
     * from the email's alias in the server.
     *
     * @param email The user's email the user provided to the authentication, to relate their
     *              account(s) with
     *
     * @return The valid xml envelope String for the SOAP call for Facility Dude.
     */
    private static String getConnectAuthenticateLoginNameForFacilityDude(String email) {
        // This body uses a different ClientSecret from the Facility Dude login and refresh bodies;
        // only the ClientID matches theirs.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap" +
                ".org/soap/envelope/\" " +
                "xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>FD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.GET_LOGIN_NAME_BY_EMAIL + ">\n" +
                "   <ns1:Email>" + escapeXml(email) + "</ns1:Email>\n" +
                "     <ns1:ClientID>FD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>FD_CLIENT_SECRET_ALT</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.GET_LOGIN_NAME_BY_EMAIL + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /**
     * Creates the School Dude String message for gathering the auth endpoint
     * for the user's determined company.
     *
     * @param loginName The login name (or user name) retrieved from the email
     *
     * @return The valid xml envelope String for the SOAP call for School Dude.
     */
    private static String getConnectAuthenticateEndpointForSchoolDude(String loginName) {
        // Same envelope as the login-name lookup, but the operation is
        // SoapActions.GET_C_AUTH_ENDPOINT and the input is the login name rather than an email.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas" +
                ".xmlsoap.org/soap/envelope/\" " +
                "xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>SD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.GET_C_AUTH_ENDPOINT + ">\n" +
                "   <ns1:LoginName>" + escapeXml(loginName) + "</ns1:LoginName>\n" +
                "     <ns1:ClientID>SD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>SD_CLIENT_SECRET</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.GET_C_AUTH_ENDPOINT + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    /**
     * Creates the Facility Dude String message for gathering the auth endpoint
     * for the user's determined company.
     *
     * @param loginName The login name (or user name) retrieved from the email
     *
     * @return The valid xml envelope String for the SOAP call for Facility Dude.
     */
    private static String getConnectAuthenticateEndpointForFacilityDude(String loginName) {
        // Shares its ClientSecret with the Facility Dude login-name body, not with the Facility
        // Dude login body.
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap" +
                ".org/soap/envelope/\" " +
                "xmlns:ns=\"SoapHeaderDesignation/2014\" " +
                "xmlns:ns1=\"ISecurityV2/2011\">\n" +
                " <soapenv:Header>\n" +
                "   <ns:DesignationHeader>\n" +
                "     <ns:Designation>FD</ns:Designation>\n" +
                "   </ns:DesignationHeader>\n" +
                " </soapenv:Header>\n" +
                " <soapenv:Body>\n" +
                "   <ns1:" + SoapActions.GET_C_AUTH_ENDPOINT + ">\n" +
                "   <ns1:LoginName>" + escapeXml(loginName) + "</ns1:LoginName>\n" +
                "     <ns1:ClientID>FD_CLIENT_ID</ns1:ClientID>\n" +
                "     <ns1:ClientSecret>FD_CLIENT_SECRET_ALT</ns1:ClientSecret>\n" +
                "   </ns1:" + SoapActions.GET_C_AUTH_ENDPOINT + ">\n" +
                " </soapenv:Body>\n" +
                "</soapenv:Envelope>";
    }

    // Escapes XML markup characters so a value can't alter the envelope structure
    private static String escapeXml(String value) {
        // A null value stays null, and string concatenation then writes the four letters null into
        // the element.
        if (value == null) {
            return null;
        }
        // "&" must be replaced first. Done later, it would re-escape the entities just produced,
        // turning "<" into "&lt;" and then into "&amp;lt;".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    // Splits any "]]>" so a value can't end its CDATA section early
    private static String escapeCData(String value) {
        // Null passes through the same way as in escapeXml.
        if (value == null) {
            return null;
        }
        // Each "]]>" closes the section after "]]" and reopens it before ">". For example, "a]]>b"
        // becomes "a]]]]><![CDATA[>b", which a parser reads back as "a]]>b".
        return value.replace("]]>", "]]]]><![CDATA[>");
    }
}
