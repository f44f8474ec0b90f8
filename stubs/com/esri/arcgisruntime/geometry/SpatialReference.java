/* Stand-in for ArcGIS Runtime's SpatialReference: a wkid only, equal by wkid; 102100 is taken as 3857. */
package com.esri.arcgisruntime.geometry;

public final class SpatialReference {
    private final int wkid;

    private SpatialReference(int wkid) {
        this.wkid = wkid;
    }

    public static SpatialReference create(int wkid) {
        return new SpatialReference(wkid == 102100 ? 3857 : wkid);
    }

    public int getWkid() {
        return wkid;
    }

    /** True for the geographic systems the stand-in knows (WGS84 4326 and CGCS2000 4490), in degrees. */
    public boolean isGeographic() {
        return wkid == 4326 || wkid == 4490;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof SpatialReference && ((SpatialReference) o).wkid == wkid;
    }

    @Override
    public int hashCode() {
        return wkid;
    }

    @Override
    public String toString() {
        return "SpatialReference(" + wkid + ")";
    }
}
