/*
 * Stand-in for org.ksoap2.SoapEnvelope of the ksoap2-android library, which no Maven registry
 * serves. It has only what the app uses (LoginXmlParser): the VER11 version constant.
 */
package org.ksoap2;

public class SoapEnvelope {

    /** SOAP 1.1, with ksoap2's value. */
    public static final int VER11 = 110;

    public final int version;

    /**
     * Only stores the version; ksoap2's constructor also sets its namespace fields from it.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }
}
