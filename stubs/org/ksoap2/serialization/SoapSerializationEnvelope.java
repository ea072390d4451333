// Stand-in for ksoap2-android's org.ksoap2.serialization.SoapSerializationEnvelope: writes the
// SOAP 1.1 request for the output SoapObject and reads the answer into SoapObjects (javax.xml DOM).
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope extends SoapEnvelope {

    static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** true: parameters are written in the method's namespace, as .NET services expect. */
    public boolean dotNet;

    SoapObject bodyOut;
    SoapObject bodyIn;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The first property of the answer element: the method's result. */
    public Object getResponse() {
        return bodyIn == null ? null : bodyIn.getProperty(0);
    }

    /** The request document (used by HttpTransportSE). */
    public String writeRequest() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        sb.append("<soap:Envelope xmlns:soap=\"").append(ENV)
                .append("\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
        sb.append('<').append(bodyOut.name).append(" xmlns=\"").append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo pi : bodyOut.properties) {
            sb.append('<').append(pi.name);
            if (!dotNet) {
                sb.append(" xmlns=\"\"");
            }
            if (pi.value == null) {
                sb.append(" xsi:nil=\"true\" />");
            } else {
                sb.append('>').append(escape(pi.value.toString())).append("</").append(pi.name).append('>');
            }
        }
        sb.append("</").append(bodyOut.name).append("></soap:Body></soap:Envelope>");
        return sb.toString();
    }

    /** Reads the answer document; a SOAP Fault is thrown as IOException (used by HttpTransportSE). */
    public void parseResponse(InputStream in) throws IOException {
        Element body;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(in);
            body = firstChild(doc.getDocumentElement(), "Body");
        } catch (Exception e) {
            throw new IOException("invalid SOAP answer: " + e.getMessage(), e);
        }
        Element answer = body == null ? null : firstChild(body, null);
        if (answer == null) {
            throw new IOException("SOAP answer without body");
        }
        if ("Fault".equals(answer.getLocalName())) {
            Element faultString = firstChild(answer, "faultstring");
            throw new IOException("SOAP Fault: " + (faultString == null ? "" : faultString.getTextContent()));
        }
        bodyIn = (SoapObject) read(answer);
    }

    /** An element with child elements (or none at all) becomes a SoapObject, one with text a String. */
    private static Object read(Element el) {
        if (firstChild(el, null) == null && el.getTextContent().length() > 0) {
            return el.getTextContent();
        }
        SoapObject so = new SoapObject(el.getNamespaceURI(), el.getLocalName());
        for (Node n = el.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                so.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return so;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
