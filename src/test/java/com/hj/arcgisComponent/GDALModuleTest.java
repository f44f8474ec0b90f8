/*
 * Tests the gdal module, which writes point features into shapefiles through JSON calls and reads
 * them back with getData; the results are also checked through the GDAL OGR bindings directly.
 * Each test starts a fresh Page and works in the activity's files directory. A path beginning
 * "/geodata" is created under that directory, while an absolute path inside it is used as given.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.start.Page;

import org.gdal.ogr.Feature;
import org.gdal.ogr.ogr;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GDALModuleTest {
    /**
     * Bounding box as min x, min y, max x, max y that covers all longitudes and latitudes, so
     * reads filter nothing spatially.
     */
    private static final double[] WORLD = {-180, -90, 180, 90};
    private Page page;
    private String dir;

    @Before
    public void boot() throws Exception {
        page = Page.start();
        dir = page.activity.getFilesDir().getPath();
    }

    private String call(String method, String args) throws Exception {
        page.step("{call:'gdal." + method + "',args:[" + args + "]}");
        List<String> l = page.lines("return gdal." + method + " ");
        // Return lines read "return gdal.<method> <value>". That prefix has the method's length
        // plus 13 characters, so the substring is the value alone; it is null when nothing was
        // returned.
        return l.isEmpty() ? null : l.get(l.size() - 1).substring(method.length() + 13);
    }

    private String insert(String path, String... rows) throws Exception {
        // The test below checks that this field spec makes FFid an OGR integer field and name a
        // string field. With the width given, "abcdef" reads back as "abcd" while "甲" is kept.
        return call("insert", "{path:'" + path + "',name:'pts',fields:{FFid:0,name:{type:4,length:2},type:0},data:["
                + String.join(",", rows) + "]}");
    }

    private static String row(int id, String name, double x, double y) {
        // type is id mod 7, so ids 1 to 3 get types 1 to 3 and the filter "type=2" matches only id
        // 2. The geometry is given as WKT.
        return "{FFid:'" + id + "',name:'" + name + "',type:'" + id % 7 + "',geometry:'POINT(" + x + " " + y + ")'}";
    }

    private static List<Integer> ids(JSONArray items) {
        return items.stream().map(o -> ((JSONObject) o).getInteger("id")).collect(Collectors.toList());
    }

    private static JSONArray read(String path) {
        // An empty third argument applies no attribute filter.
        return new GDALModule().getData(path, "pts", "", WORLD);
    }

    @Test
    public void createdShpMakesFolderAndDataSource() throws Exception {
        assertTrue(call("createdShp", "'/geodata/remind.shp'").startsWith("{"));
        assertTrue(new File(dir, "geodata").isDirectory());
        call("createdShp", "'" + dir + "/x/y/a.shp'");
        assertTrue(new File(dir, "x/y").isDirectory());
    }

    @Test
    public void insertWritesFieldsAndRows() throws Exception {
        String p = dir + "/t/pts.shp";
        // The second insert into the same path appends, since the read expects both rows.
        assertEquals("true", insert(p, row(7, "abcdef", 1.5, 2)));
        assertEquals("true", insert(p, row(8, "甲", 3, 4)));
        assertEquals(JSON.parseArray("[{geo:{type:'Point',coordinates:[1.5,2.0]},name:'abcd',id:7},"
                + "{geo:{type:'Point',coordinates:[3.0,4.0]},name:'甲',id:8}]"), read(p));
        Feature f = ogr.Open(p).GetLayer("pts").GetNextFeature();
        assertEquals(ogr.OFTInteger, f.GetFieldType("FFid"));
        assertEquals(ogr.OFTString, f.GetFieldType("name"));
        // Geometry that is not WKT makes insert return "false" and adds no row, as the unchanged
        // count shows.
        assertEquals("false", insert(p, "{FFid:'9',geometry:'somewhere'}"));
        assertEquals(2, read(p).size());
    }

    @Test
    public void deleteRemovesThatFeature() throws Exception {
        String p = dir + "/d/pts.shp";
        insert(p, row(1, "a", 1, 1), row(2, "b", 2, 2), row(3, "c", 3, 3));
        page.step("{call:'gdal.delete',args:[{path:'" + p + "',name:'pts',id:1}]}");
        // The ids left are 1 and 3, so delete with id 1 removed the second inserted feature, not
        // the one whose FFid is 1.
        assertEquals(List.of(1, 3), ids(read(p)));
    }

    @Test
    public void deteleLayerRemovesTheLayer() throws Exception {
        String p = dir + "/l/pts.shp";
        insert(p, row(1, "a", 1, 1));
        page.step("{call:'gdal.deteleLayer',args:[{path:'" + p + "',name:'pts'}]}");
        for (String ext : new String[]{"shp", "shx", "dbf", "prj"}) {
            assertFalse(new File(dir + "/l/pts." + ext).exists());
        }
    }

    @Test
    public void deleteShpRemovesFilesAndSkipsMissing() throws Exception {
        assertEquals("true", call("insert", "{path:'/geodata/remind.shp',name:'remind',fields:{FFid:0},data:[{FFid:'1',geometry:'POINT(1 1)'}]}"));
        assertTrue(new File(dir, "geodata/remind.dbf").exists());
        call("deleteShp", "'/geodata/remind.shp'");
        // The folder is empty after deleteShp, and a second call on files already gone logs no
        // error.
        assertEquals(List.of(), List.of(new File(dir, "geodata").list()));
        call("deleteShp", "'/geodata/remind.shp'");
        assertEquals(List.of(), page.lines("error"));
    }

    @Test
    public void getDataAnswersEmptyWhenNothingMatches() throws Exception {
        GDALModule g = new GDALModule();
        String p = dir + "/g/pts.shp";
        // Reading a path that does not exist yet gives an empty array rather than an error.
        assertEquals(0, g.getData(p, "pts", "", WORLD).size());
        insert(p, row(1, "a", 1, 1), row(2, "b", 2, 2), row(3, "c", 1, 0.5));
        assertEquals(0, g.getData(p, "other", "", WORLD).size());
        assertEquals(0, g.getData(p, "pts", "nofield=1", WORLD).size());
        assertEquals(List.of(2), ids(g.getData(p, "pts", "type=2", WORLD)));
        // Box 0..1.5 keeps the points (1,1) and (1,0.5) and drops (2,2).
        assertEquals(List.of(1, 3), ids(g.getData(p, "pts", "", new double[]{0, 0, 1.5, 1.5})));
    }
}
