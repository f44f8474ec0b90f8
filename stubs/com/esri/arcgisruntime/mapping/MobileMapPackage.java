/* Stand-in for ArcGIS Runtime's MobileMapPackage: loads when the .mmpk file exists and then holds one empty map. */
package com.esri.arcgisruntime.mapping;

import com.esri.arcgisruntime.internal.LoadSupport;
import com.esri.arcgisruntime.internal.SupportedLoadable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads if the file exists, adding one empty map; ArcGIS Runtime reads the package's maps.
 */
public class MobileMapPackage implements SupportedLoadable {
    private final String path;
    private final List<ArcGISMap> maps = new ArrayList<>();
    private final LoadSupport load = new LoadSupport(this, s -> {
        boolean ok = getPath() != null && new File(getPath()).isFile();
        if (ok) {
            maps.add(new ArcGISMap());
        }
        s.finish(ok);
    });

    public MobileMapPackage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public List<ArcGISMap> getMaps() {
        return maps;
    }

    @Override
    public LoadSupport loadSupport() {
        return load;
    }
}
