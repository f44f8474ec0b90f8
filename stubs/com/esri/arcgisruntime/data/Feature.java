/* Stand-in for ArcGIS Runtime's Feature: the attributes of one queried feature. */
package com.esri.arcgisruntime.data;

import java.util.Map;

public class Feature {
    private final Map<String, Object> attributes;

    Feature(Map<String, Object> attributes) {
        this.attributes = attributes;
    }

    public Map<String, Object> getAttributes() {
        return attributes;
    }
}
