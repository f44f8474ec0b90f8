/*
 * Stand-in for ArcGIS Runtime's ArcGISRuntimeEnvironment. setLicense accepts a key and makes none
 * valid: the stand-in runs as the runtime does without a licence (development mode).
 */
package com.esri.arcgisruntime;

public final class ArcGISRuntimeEnvironment {
    private ArcGISRuntimeEnvironment() {
    }

    public static void setLicense(String licenseKey) {
        // Nothing is stored: no key is checked or counted by the stand-in.
    }
}
