// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope (not served by any registry): only the
// version constant and the version field the app's UtilWS uses.
package org.ksoap2;

public class SoapEnvelope {

    public static final int VER11 = 110;

    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }
}
