/* Stand-in for ArcGIS Runtime's MarkerSymbol: angle, angle alignment and offsets of a point symbol. */
package com.esri.arcgisruntime.symbology;

import java.util.Map;

public abstract class MarkerSymbol extends Symbol {
    public enum AngleAlignment {
        MAP, SCREEN
    }

    /**
     * No method sets offsetX, so it stays 0, unlike the ArcGIS class with its setOffsetX.
     */
    private float angle, offsetX, offsetY;
    private AngleAlignment angleAlignment = AngleAlignment.SCREEN;

    MarkerSymbol() {
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAngleAlignment(AngleAlignment angleAlignment) {
        this.angleAlignment = angleAlignment;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    @Override
    public Map<String, Object> getUnknownJson() {
        Map<String, Object> json = super.getUnknownJson();
        json.put("angle", angle);
        json.put("angleAlignment", angleAlignment.name());
        json.put("xoffset", offsetX);
        json.put("yoffset", offsetY);
        return json;
    }
}
