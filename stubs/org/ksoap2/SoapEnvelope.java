/*
 * Stand-in for ksoap2-android (not on Maven Central): a small SOAP 1.1 client with the members this
 * project calls. See the README.
 */
package org.ksoap2;

/** A SOAP envelope: the request it carries out and the response it brings back. */
public class SoapEnvelope {
    public static final int VER11 = 110;
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public Object bodyOut;
    public Object bodyIn;

    public SoapEnvelope(int version) {
    }
}
