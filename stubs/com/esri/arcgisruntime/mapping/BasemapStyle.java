/* Stand-in for ArcGIS Runtime's BasemapStyle: names of a few Esri basemap styles (nothing is fetched). */
package com.esri.arcgisruntime.mapping;

public enum BasemapStyle {
    ARCGIS_IMAGERY, ARCGIS_IMAGERY_STANDARD, ARCGIS_STREETS, ARCGIS_TOPOGRAPHIC, ARCGIS_LIGHT_GRAY,
    ARCGIS_DARK_GRAY, ARCGIS_OCEANS, ARCGIS_TERRAIN, OSM_STANDARD, OSM_STREETS
}
