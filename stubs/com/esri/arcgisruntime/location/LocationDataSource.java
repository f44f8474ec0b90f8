/* Stand-in for ArcGIS Runtime's LocationDataSource: only its Location (a position in WGS84). */
package com.esri.arcgisruntime.location;

import com.esri.arcgisruntime.geometry.Point;

public abstract class LocationDataSource {
    public static class Location {
        private final Point position;

        public Location(Point position) {
            this.position = position;
        }

        public Point getPosition() {
            return position;
        }
    }
}
