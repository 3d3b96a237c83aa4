/*
 * Stand-in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android library,
 * which no Maven registry serves. It has only what the app uses (LoginXmlParser): parse and
 * getResponse, doing the real parse of a SOAP 1.1 envelope without type mapping.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Vector;

public class SoapSerializationEnvelope extends SoapEnvelope {

    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /** Body's first element, or its Fault. Null when Body is empty. */
    private Object bodyIn;
    private boolean isFault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    /**
     * Reads Envelope, skips Header, and turns Body's first element into a SoapObject tree:
     * an element with child elements becomes a SoapObject with them as properties, in order;
     * a leaf becomes its text as a String, or null when it has xsi:nil="true". Elements are
     * matched by local name, so the parser should be namespace aware.
     */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        bodyIn = null;
        isFault = false;
        parser.nextTag();
        // No namespace is passed, so an Envelope or Body in any namespace is accepted; ksoap2
        // requires the envelope namespace of its version.
        parser.require(XmlPullParser.START_TAG, null, "Envelope");
        parser.nextTag();
        if ("Header".equals(parser.getName())) {
            skip(parser);
            parser.nextTag();
        }
        parser.require(XmlPullParser.START_TAG, null, "Body");
        // Only Body's first element is read, and nothing after it is consumed.
        if (parser.nextTag() == XmlPullParser.START_TAG) {
            isFault = "Fault".equals(parser.getName());
            bodyIn = read(parser);
        }
    }

    /**
     * As ksoap2: null when Body's element has no property, the property itself when it has one,
     * and a Vector of them when it has more. A SOAP Fault throws an IOException (ksoap2's SoapFault
     * is one) carrying the faultcode and faultstring.
     */
    public Object getResponse() throws IOException {
        if (isFault) {
            SoapObject fault = bodyIn instanceof SoapObject ? (SoapObject) bodyIn : new SoapObject("Fault");
            throw new IOException("SoapFault - faultcode: '" + optional(fault, "faultcode") + "' faultstring: '"
                    + optional(fault, "faultstring") + "'");
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> properties = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            properties.add(body.getProperty(i));
        }
        return properties;
    }

    private static Object optional(SoapObject object, String name) {
        return object.hasProperty(name) ? object.getProperty(name) : null;
    }

    /** Reads the element the parser is on, up to and including its end tag. */
    private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
        boolean nil = "true".equals(parser.getAttributeValue(XSI, "nil"));
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        String name = parser.getName();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(name);
                }
                object.addProperty(parser.getName(), read(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in " + name);
            }
        }
        if (object != null) {
            return object;
        }
        // A leaf comes back as a plain String here, where ksoap2 gives a SoapPrimitive whose
        // toString is the text.
        return nil ? null : text.toString();
    }

    private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = 1;
        while (depth > 0) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                depth++;
            } else if (event == XmlPullParser.END_TAG) {
                depth--;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("Unexpected end of document in Header");
            }
        }
    }
}
