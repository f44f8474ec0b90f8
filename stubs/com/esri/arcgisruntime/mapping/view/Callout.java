/*
 * Stand-in for ArcGIS Runtime's Callout: show() puts the content view into the GeoView (so it is
 * in the view tree and clickable), centred horizontally over the location's screen position with
 * its bottom edge there, and moves it when the view changes; dismiss() removes it.
 */
package com.esri.arcgisruntime.mapping.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.esri.arcgisruntime.geometry.Point;

public class Callout {
    /** Stand-in for Callout.Style: the recorded border width (nothing is drawn). */
    public static class Style {
        private int borderWidth = 1;

        public int getBorderWidth() {
            return borderWidth;
        }

        public void setBorderWidth(int borderWidth) {
            this.borderWidth = borderWidth;
        }
    }

    private final GeoView geoView;
    private final Style style = new Style();
    private View content;
    private Point location;
    private boolean showing;

    Callout(GeoView geoView) {
        this.geoView = geoView;
    }

    public View getContent() {
        return content;
    }

    public void setContent(View content) {
        boolean wasShowing = showing;
        dismiss();
        this.content = content;
        if (wasShowing) {
            show();
        }
    }

    public Style getStyle() {
        return style;
    }

    public void setLocation(Point location) {
        this.location = location;
        if (showing) {
            place();
        }
    }

    public void show() {
        if (content != null) {
            showing = true;
            place();
        }
    }

    public void dismiss() {
        if (content != null && content.getParent() == geoView) {
            geoView.removeView(content);
        }
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    void place() {
        double[] s = location == null ? new double[]{geoView.widthPx() / 2.0, geoView.heightPx() / 2.0} : geoView.toScreen(location);
        content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = (int) Math.round(s[0]) - content.getMeasuredWidth() / 2;
        lp.topMargin = (int) Math.round(s[1]) - content.getMeasuredHeight();
        if (content.getParent() == geoView) {
            content.setLayoutParams(lp);
        } else {
            if (content.getParent() != null) {
                ((ViewGroup) content.getParent()).removeView(content);
            }
            geoView.addView(content, lp);
        }
    }
}
