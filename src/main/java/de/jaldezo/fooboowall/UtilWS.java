package de.jaldezo.fooboowall;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.splunk.mint.Mint;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import java.util.ArrayList;

/**
 * Web service calls, network check and the image URLs.
 */
public class UtilWS {

    public static final String WS_URL = "http://webservice.example/FooBooWallService.asmx";
    public static final String WS_NAMESPACE = "http://webservice.example/";
    public static final String IMAGE_HOST = "http://i.media.example/";

    /**
     * Calls one method of the web service. Every property goes as a parameter, the login
     * (user id, token) as the HTTP headers ucUser and ucToken; a HeaderProperty in header is sent
     * as one more header. timeout in ms, 0 for the default. Returns the method's result element or
     * null when the call fails.
     */
    public static SoapObject callWS(String methodName, ArrayList<PropertyInfo> props, boolean debug, int timeout, Object header, String[] loginCredentials) {
        HttpTransportSE transport = null;
        try {
            SoapObject request = new SoapObject(WS_NAMESPACE, methodName);
            if (props != null) {
                for (PropertyInfo pi : props) {
                    request.addProperty(pi);
                }
            }

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            ArrayList<HeaderProperty> headers = new ArrayList<HeaderProperty>();
            if (loginCredentials != null && loginCredentials.length >= 2) {
                headers.add(new HeaderProperty("ucUser", loginCredentials[0]));
                headers.add(new HeaderProperty("ucToken", loginCredentials[1]));
            }
            if (header instanceof HeaderProperty) {
                headers.add((HeaderProperty) header);
            }

            transport = timeout > 0 ? new HttpTransportSE(WS_URL, timeout) : new HttpTransportSE(WS_URL);
            transport.debug = debug;
            transport.call(WS_NAMESPACE + methodName, envelope, headers);
            return (SoapObject) envelope.getResponse();
        } catch (Exception e) {
            Mint.logException(e);
            return null;
        } finally {
            if (debug && transport != null) {
                Log.d("UtilWS", "request: " + transport.requestDump);
                Log.d("UtilWS", "response: " + transport.responseDump);
            }
        }
    }

    /**
     * Whether a network is connected; if not, a non-empty message is shown as a toast.
     */
    public static boolean isConnected(Context context, String message) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && message != null && message.length() > 0) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    /**
     * http://i.media.example/&lt;mediaId&gt;/&lt;size&gt;/i.jpg; not cacheable adds a time stamp.
     */
    public static String getImageUrlFromMediaID(String mediaId, String size, boolean cacheable) {
        return IMAGE_HOST + mediaId + "/" + size + "/i.jpg" + (cacheable ? "" : "?v=" + System.currentTimeMillis());
    }

    /**
     * http://i.media.example/u&lt;userId&gt;/&lt;size&gt;/i.jpg; not cacheable adds a time stamp.
     */
    public static String getUserImageUrlFromUserID(String userId, int size, boolean cacheable) {
        return IMAGE_HOST + "u" + userId + "/" + size + "/i.jpg" + (cacheable ? "" : "?v=" + System.currentTimeMillis());
    }
}
