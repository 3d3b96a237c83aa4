/*
 * Stand-in for org.ksoap2.serialization.SoapObject of the ksoap2-android library, which no Maven
 * registry serves. It has only what the app uses (LoginXmlParser): the properties of a parsed
 * element, looked up by local name. SoapSerializationEnvelope builds it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String name;
    private final List<String> names = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    /**
     * Takes only a name and is package-private; ksoap2's public constructor also takes a
     * namespace.
     */
    SoapObject(String name) {
        this.name = name;
    }

    void addProperty(String name, Object value) {
        names.add(name);
        values.add(value);
    }

    /**
     * Package-private here, for SoapSerializationEnvelope only; in ksoap2 this and
     * getProperty(int) are public.
     */
    int getPropertyCount() {
        return values.size();
    }

    Object getProperty(int index) {
        return values.get(index);
    }

    /**
     * The first property with this name: a nested SoapObject, the text of a leaf, or null for an
     * xsi:nil leaf. As in ksoap2, a missing name throws a RuntimeException.
     */
    public Object getProperty(String name) {
        int index = names.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return values.get(index);
    }

    public String getPropertyAsString(String name) {
        Object value = getProperty(name);
        return value == null ? null : value.toString();
    }

    public boolean hasProperty(String name) {
        return names.contains(name);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(name).append('{');
        for (int i = 0; i < names.size(); i++) {
            builder.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        }
        return builder.append('}').toString();
    }
}
