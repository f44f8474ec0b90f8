/* Stand-in for ArcGIS Runtime's ListenableList: a java.util.List the runtime watches for additions. */
package com.esri.arcgisruntime.util;

import java.util.List;

public interface ListenableList<E> extends List<E> {
}
