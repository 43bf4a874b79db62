/*
 * Stand-in for ksoap2-android (not on Maven Central): a small SOAP 1.1 client with the members this
 * project calls. See the README.
 */
package org.ksoap2.serialization;

/** One named property of a SOAP object. */
public class PropertyInfo {
    public String name;
    public Object value;
    public Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public void setType(Object type) {
        this.type = type;
    }
}
