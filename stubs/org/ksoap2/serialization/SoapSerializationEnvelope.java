/*
 * Stand-in for ksoap2-android (not on Maven Central): a small SOAP 1.1 client with the members this
 * project calls. See the README.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

/** An envelope carrying SoapObjects. */
public class SoapSerializationEnvelope extends SoapEnvelope {
    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The first child of the reply body's first element: the object the method returned. */
    public Object getResponse() {
        return bodyIn;
    }
}
