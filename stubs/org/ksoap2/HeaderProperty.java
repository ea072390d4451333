// Stand-in for ksoap2-android's org.ksoap2.HeaderProperty: one HTTP header of a SOAP call.
package org.ksoap2;

public class HeaderProperty {

    private String key;
    private String value;

    public HeaderProperty(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
