/* Stand-in for ArcGIS Runtime's Camera: its location (x = longitude, y = latitude, z = altitude); heading, pitch and roll are not used. */
package com.esri.arcgisruntime.mapping.view;

import com.esri.arcgisruntime.geometry.Point;
import com.esri.arcgisruntime.geometry.SpatialReference;

public class Camera {
    private final Point location;

    public Camera(double latitude, double longitude, double altitude, double heading, double pitch, double roll) {
        this(new Point(longitude, latitude, altitude, SpatialReference.create(4326)), heading, pitch, roll);
    }

    public Camera(Point location, double heading, double pitch, double roll) {
        this.location = location;
    }

    public Point getLocation() {
        return location;
    }
}
