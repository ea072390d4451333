// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapObject: a complex SOAP element, its
// properties in document order. Values are SoapObjects (complex elements) or Strings (text).
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

    String namespace;
    String name;
    ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    void addProperty(String name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.setName(name);
        pi.setValue(value);
        properties.add(pi);
    }

    public int getPropertyCount() {
        return properties.size();
    }

    /** Throws IndexOutOfBoundsException when there is no property at that index, as ksoap2 does. */
    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** The first property of that name, or null when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo pi : properties) {
            if (name.equals(pi.name)) {
                return pi.value;
            }
        }
        return null;
    }

    public boolean hasProperty(String name) {
        for (PropertyInfo pi : properties) {
            if (name.equals(pi.name)) {
                return true;
            }
        }
        return false;
    }

    public String getPropertyAsString(String name) {
        for (PropertyInfo pi : properties) {
            if (name.equals(pi.name)) {
                return String.valueOf(pi.value);
            }
        }
        throw new RuntimeException("illegal property: " + name);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        for (PropertyInfo pi : properties) {
            sb.append(pi.name).append('=').append(pi.value).append("; ");
        }
        return sb.append('}').toString();
    }
}
