/*
 * Declares a public class in this package with an empty body.
 */
package com.hj.arcgisComponent.tianditu;

public class GoogleMapLayer {
}
