/*
 * Wraps GDAL/OGR so the uni-app JavaScript side can create, fill, query and remove ESRI Shapefile
 * data. The constructor registers the drivers and sets the config options before any other method
 * runs. `insert` goes through `createShpLayer`, which goes through `createdShp`, to open or create
 * the data source and layer, then writes features parsed from WKT. `getData` reads the features
 * inside a bounding box, optionally narrowed by a where clause, into JSON. Paths that begin with
 * "/geodata/remind.shp" are rewritten to sit under the app base path.
 */
package com.hj.arcgisComponent;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.common.util.BaseInfo;
import io.dcloud.feature.uniapp.common.UniModule;

import java.io.File;

import org.gdal.gdal.gdal;
import org.gdal.ogr.DataSource;
import org.gdal.ogr.Driver;
import org.gdal.ogr.Feature;
import org.gdal.ogr.FeatureDefn;
import org.gdal.ogr.FieldDefn;
import org.gdal.ogr.Geometry;
import org.gdal.ogr.Layer;
import org.gdal.ogr.ogr;
import org.gdal.osr.SpatialReference;

public class GDALModule  extends UniModule {
    /**
     * Registration runs each time a module instance is built, so every later call can find the
     * "ESRI Shapefile" driver by name.
     */
    public GDALModule() {  // 注册所有类型的数据
        gdal.AllRegister();
        ogr.RegisterAll();
        // 为了支持中文路径，请添加下面这句代码
        gdal.SetConfigOption("GDAL_FILENAME_IS_UTF8", "YES");
        // 为了使属性表字段支持中文，请添加下面这句
        gdal.SetConfigOption("SHAPE_ENCODING", "");
    }

    @JSMethod
    public DataSource createdShp(String filePath) {
        // Only paths with this prefix are rewritten: the app base path, minus its last six
        // characters, is put in front. Any other path is used as given.
        if (filePath.startsWith("/geodata/remind.shp")) {
            filePath = BaseInfo.sBaseFsAppsPath.substring(0, BaseInfo.sBaseFsAppsPath.length() - 6) + filePath;
        }
        // The folder is everything before the last "/"; a path with no "/" makes substring throw
        // StringIndexOutOfBoundsException.
        String folder = filePath.substring(0, filePath.lastIndexOf("/"));
        Log.i("createdShp", "createdShp: " + folder);
        Log.i("createdShp", "createdShp: " + filePath);
        File file = new File(folder);
        // mkdirs creates any missing parent folders too, so the driver has a directory to write
        // into.
        if (!file.exists()) {
            file.mkdirs();
        }
        Driver dr = ogr.GetDriverByName("ESRI Shapefile");
        File dataSourceFile = new File(filePath);
        // A missing file gets a new data source; an existing one is opened with update flag 1 so
        // layers and features can be added.
        if (!dataSourceFile.exists()) {
            return dr.CreateDataSource(filePath, null);
        } else {
            return dr.Open(filePath, 1);

        }

    }

    /**
     * Returns the layer of that name if it already exists, ignoring props; otherwise it creates a
     * WGS84 point layer with one field per key in props.
     */
    public Layer createShpLayer(String filePath, String name, JSONObject props) {
        if (filePath.startsWith("/geodata/remind.shp")) {
            filePath = BaseInfo.sBaseFsAppsPath.substring(0, BaseInfo.sBaseFsAppsPath.length() - 6) + filePath;
        }
        DataSource dataSource = createdShp(filePath);
        Layer layer = dataSource.GetLayer(name);
        if (layer != null) {
            return layer;
        }
        SpatialReference spatialreference = new SpatialReference();
        spatialreference.SetWellKnownGeogCS("WGS84");

        // The layer's geometry type is fixed to point when it is created.
        layer = dataSource.CreateLayer(name, spatialreference, ogr.wkbPoint, null);
        if (props!=null) {
            Log.i("insert", "createShpLayer: "+props);
            for (String key :
                    props.keySet()) {
                // A bare integer value is used directly as the OGR field type. Otherwise the value
                // must be an object with "type" and "length", and the width is doubled: for
                // example, length 20 gives width 40.
                if (props.get(key) instanceof Integer) {
                    Log.i("insert", "createShpLayer: "+key);
                    int type = props.getIntValue(key);
                    layer.CreateField(new FieldDefn(key, type));
                } else {
                    Log.i("insert", "createShpLayer: "+key);
                    JSONObject item = props.getJSONObject(key);
                    int type = item.getIntValue("type");
                    int length = item.getIntValue("length");
                    // 字段宽度按传入长度的两倍设置
                    FieldDefn fd = new FieldDefn(key, type);
                    fd.SetWidth(length * 2);
                    layer.CreateField(fd);
                }
            }
        }
        return layer;
    }

    @JSMethod
    public boolean insert(JSONObject params) {

        Log.i("insert", "insert: ");
        try {
            String filePath = params.getString("path");

            if (filePath.startsWith("/geodata/remind.shp")) {
                filePath = BaseInfo.sBaseFsAppsPath.substring(0, BaseInfo.sBaseFsAppsPath.length() - 6) + filePath;
            }
            String name = params.getString("name");

            Log.i("insert", "insert: "+name);
            // An existing layer is reused as it is, so "fields" only takes effect when the layer
            // is first created.
            Layer layer = createShpLayer(filePath, name, params.getJSONObject("fields"));
            DataSource dataSource = ogr.Open(filePath, false);
            Log.i("layer", "insert: ");
            FeatureDefn fdef = layer.GetLayerDefn();
            JSONArray data = params.getJSONArray("data");
            Log.i("insert", "insert: "+data.toJSONString());
            for (int i = 0; i < data.size(); i++) {
                JSONObject item = data.getJSONObject(i);
                Log.i("insert", "insert: "+item.toJSONString());
                Feature newFeature = new Feature(fdef);
                // Each data item must carry a WKT string under "geometry", for example "POINT
                // (116.3 39.9)".
                newFeature.SetGeometry(Geometry.CreateFromWkt(item.getString("geometry")));
                for (String key :
                        item.keySet()) {
                    // "geometry" is not an attribute field, so it is skipped here.
                    if ("geometry".equals(key)) {
                        continue;
                    }
                    // The type is looked up on the feature by field name. Integer fields get
                    // getIntValue, and every other type gets the string form: for {"FFid":7}, an
                    // integer FFid field stores 7.
                    int fieldType = newFeature.GetFieldType(key);
                    Log.i("insert", "insert: "+key);
                    if (fieldType != ogr.OFTInteger) {
                        newFeature.SetField(key, item.getString(key));
                    }else{
                        newFeature.SetField(key, item.getIntValue(key));
                    }
                }
                layer.CreateFeature(newFeature);
            }
            // Flushes the written features to the file before returning true.
            layer.SyncToDisk();
            dataSource.SyncToDisk();
            dataSource.delete();
            return true;
        }catch (Exception e){
            Log.i("insert", "insert: "+ e.getMessage());
          return false;
        }
    }

    @JSMethod
    public void deteleLayer(JSONObject params) {
        String filePath = params.getString("path");
        String name = params.getString("name");
        DataSource dataSource = ogr.Open(filePath, true);
        Layer layer = dataSource.GetLayer(name);
        // The data source removes the layer by its index; delete() would only free the wrapper.
        for (int i = 0; i < dataSource.GetLayerCount(); i++) {
            if (dataSource.GetLayer(i).GetName().equals(layer.GetName())) {
                dataSource.DeleteLayer(i);
            }
        }
        dataSource.SyncToDisk();
    }

    @JSMethod
    public void deleteShp(String filePath) {
        filePath = BaseInfo.sBaseFsAppsPath.substring(0, BaseInfo.sBaseFsAppsPath.length() - 6) + filePath;
        File file = new File(filePath);
        if(!file.exists()){
            return;
        }
        DataSource dataSource = ogr.Open(filePath);
        dataSource.delete();
        // delete() only releases the data source; the driver removes its files.
        ogr.GetDriverByName("ESRI Shapefile").DeleteDataSource(filePath);
    }

    @JSMethod
    public void delete(JSONObject params) {
        String filePath = params.getString("path");
        String name = params.getString("name");
        DataSource dataSource = ogr.Open(filePath, true);
        Layer layer = dataSource.GetLayer(name);
        layer.DeleteFeature(params.getLongValue("id"));
        dataSource.delete();
    }

    @JSMethod
    public void readData() {

    }

    /**
     * Returns an array of {geo, name, id}: geo is the feature's geometry as a GeoJSON object, name
     * comes from field "name", and id from field "FFid". An empty string for where means no
     * attribute filter, and where must not be null. The array is empty when the file cannot be
     * opened, the layer is missing or the where clause is rejected.
     */
    public JSONArray getData(String file, String layerName, String where, double[] currentRegion) {
        JSONArray data = new JSONArray();
        if (file.startsWith("/geodata/remind.shp")) {
            file = BaseInfo.sBaseFsAppsPath.substring(0, BaseInfo.sBaseFsAppsPath.length() - 6) + file;
        }
        DataSource dataSource = ogr.Open(file, 0); // 0为只读模式，1为写模式
        if (dataSource == null) {
            return data;
        }

        // currentRegion is min x, min y, max x, max y; the ring goes round the box and closes.
        String polygon = String.format("POLYGON ((%1$s %2$s,%3$s %2$s,%3$s %4$s,%1$s %4$s,%1$s %2$s))",
                currentRegion[0],
                currentRegion[1],
                currentRegion[2],
                currentRegion[3]);
        Geometry geometry = Geometry.CreateFromWkt(polygon);
        Layer layer = dataSource.GetLayer(layerName);
        if (layer == null) {
            // The data source is released before each early return, as well as at the end.
            dataSource.delete();
            return data;
        }
        if (!where.equals("")) {
            if (layer.SetAttributeFilter(where) != ogr.OGRERR_NONE) {
                dataSource.delete();
                return data;
            }
        }
        // Only features whose geometry intersects the box are returned by GetNextFeature after
        // this.
        layer.SetSpatialFilter(geometry);
        // GetNextFeature returns null after the last match, which ends the loop.
        Feature feature = layer.GetNextFeature();
        while (feature != null) {
            JSONObject item = new JSONObject();
            Geometry geo = feature.GetGeometryRef();
            String geoJSON = geo.ExportToJson();
            JSONObject json = JSONObject.parseObject(geoJSON);
            item.put("geo", json);
            item.put("name", feature.GetFieldAsString("name"));
            item.put("id", feature.GetFieldAsInteger("FFid"));
            data.add(item);
            feature = layer.GetNextFeature();
        }
        dataSource.delete();
        return data;


    }



}
