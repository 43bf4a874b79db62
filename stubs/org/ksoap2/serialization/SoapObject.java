/*
 * Stand-in for ksoap2-android (not on Maven Central): a small SOAP 1.1 client with the members this
 * project calls. See the README.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element in a namespace with its properties, in order. */
public class SoapObject {
    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public List<PropertyInfo> getProperties() {
        return properties;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /** The text of the named property; "" when there is none. */
    public String getPrimitivePropertyAsString(String name) {
        for (PropertyInfo property : properties) {
            if (name.equals(property.name) && !(property.value instanceof SoapObject)) {
                return property.value == null ? "" : property.value.toString();
            }
        }
        return "";
    }
}
