/*
 * Provides geometry and configuration helpers for proximity reminders. It converts between degrees
 * and meters, builds a bounding box ahead of a position along a heading, and queries a shapefile
 * layer through GDALModule for reminder points inside that box. Configuration is shared through
 * the static configObject, which setConfig fills. readRemind copies its group flags into the
 * nested static config classes, while getObstacle turns every flag into a numbered type filter.
 * createForTest fills the same layer path with random sample points whose type values follow that
 * numbering.
 */
package com.hj.services.utils;

import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hj.arcgisComponent.GDALModule;

import java.text.MessageFormat;
import java.util.Random;

public class RemindUtils {
    /**
     * 地球半径，单位米
     */
    public static final double earthRadius = 6371393;
    /**
     * A nested object of groups, each mapping flag names to booleans. While it is null,
     * getObstacle returns an empty array and readRemind does nothing.
     */
    public static JSONObject configObject;

    /**
     * 当前使用shp文件
     */
    public static String dataPath = "/geodata/remind.shp";

    /**
     * 两点间距离（米）
     */
    public static long getLenght(double l1, double b1, double l2, double b2) {
        // Treats the longitude and latitude differences as planar coordinates and converts the
        // Euclidean degree distance with toMeter. Example: a difference of 0.001 in one coordinate
        // gives about 111 m.
        double u = l1 - l2;
        double v = b1 - b2;
        return Math.round(toMeter(Math.sqrt(u * u + v * v)));
    }

    /**
     * 获取矩形框中的障碍物数据
     *
     * @param locationLongitude 定位经度
     * @param locationLatitude  定位纬度
     * @param distance          提前提醒距离
     * @param reaminType        点类型 0-范围内 1-左侧 2-右侧
     * @param angle             角度
     */
    public static JSONArray getObstacle(double locationLongitude, double locationLatitude, float distance, int reaminType, float angle) {
        // The box size is the reminder distance multiplied by 180 for type 0, or by the type value
        // (1 or 2) otherwise, then converted to degrees. Example: distance 50 with type 0 gives
        // 9000 m, about 0.081 degrees; with type 2 it gives 100 m.
        double distanceDegree = meterToWGS84(distance * (reaminType == 0 ? 180 : reaminType));
        double[] extent = getExtent(locationLongitude, locationLatitude, distanceDegree, angle);
        Log.i("定位经纬度", "getObstacle: " + extent[0] + "," + extent[1] + "," + extent[2] + "," + extent[3]);
        JSONArray result = new JSONArray();
        if (configObject != null) {
            String filters = "";
            // index counts every flag across all groups in key-set iteration order, so a flag's
            // type number comes from its position, not its name. Example: flags true, false, true
            // build "type=0 or type=2 or ".
            int index = 0;
            boolean isAll = true;
            for (String groupName : configObject.keySet()) {
                JSONObject group = configObject.getJSONObject(groupName);
                for (String flagName : group.keySet()) {
                    if (group.getBooleanValue(flagName))
                        filters += "type=" + index + " or ";
                    else
                        isAll = false;
                    index++;
                }
            }

            // When no flag is enabled, no type is wanted, so the layer is not queried at all.
            if (filters.equals(""))
                return result;
            // When every flag is on, an empty filter asks for all features; otherwise the trailing
            // " or " (four characters) is cut off, leaving for example "type=0 or type=2".
            if (isAll)
                result = new GDALModule().getData(dataPath, "remind", "", extent);
            else
                result = new GDALModule().getData(dataPath, "remind", filters.substring(0, filters.length() - 4), extent);
        }
        return result;


    }

    /**
     * @param x    中心点x
     * @param y    中心点y
     * @param r    矩形正方形边长长度
     * @param beta 弧度值
     * @return 生成大指北框矩形的extent
     */
    public static double[] getExtent(double x, double y, double r, float beta) {
        // Half the side length is projected onto the heading. beta goes through Math.cos and
        // Math.sin, so it is in radians. startX and startY mark the point half a side ahead of the
        // center.
        double r2 = r / 2;
        double offsetX = r2 * Math.cos(beta);
        double offsetY = r2 * Math.sin(beta);
//        小指北
        double startX = x + offsetX;
        double startY = y + offsetY;
        boolean isAxis = false;
//        大指北
        if (Math.abs(offsetX) > Math.abs(offsetY))
            isAxis = true;
        double maxY, minX, minY, maxX;
        if (isAxis) {
            // Along x the box spans from the center to twice offsetX ahead, and its y range is
            // startY plus or minus offsetX. That gives a square of side 2·|offsetX|, which equals
            // r only when the heading lies on the axis. Example: x=0, y=0, r=2, beta=0 gives
            // offsetX=1, startX=1 and the result {0, -1, 2, 1}.
            if (x > startX) {
                minX = startX + offsetX;
                maxX = x;
            } else {
                minX = x;
                maxX = startX + offsetX;
            }
            minY = startY + offsetX;
            maxY = startY - offsetX;
            // offsetX can be negative, so this swap puts the larger y in maxY.
            if (minY > maxY) {
                double t = maxY;
                maxY = minY;
                minY = t;
            }
        } else {
            if (y > startY) {
                maxY = y;
                minY = startY + offsetY;
            } else {
                minY = y;
                maxY = startY + offsetY;
            }
            minX = startX + offsetY;
            maxX = startX - offsetY;
            // offsetY can be negative, so this swap keeps the smaller x in minX.
            if (minX > maxX) {
                double t = minX;
                minX = maxX;
                maxX = t;
            }
        }
        // The order is min x, min y, max x, max y, the layout getObstacle logs and passes to
        // GDALModule.getData.
        return new double[]{minX, minY, maxX, maxY};
    }

    /**
     * 读取提醒配置信息init
     */
    public static void readRemind() {
        // If a group is missing, that class keeps its earlier flag values instead of resetting
        // them.
        if (configObject != null) {
            if (configObject.get("smReminds") != null) {
                SMRemindConfig.remind1 = configObject.getJSONObject("smReminds").getBooleanValue("remind1");
                SMRemindConfig.remind2 = configObject.getJSONObject("smReminds").getBooleanValue("remind2");
                SMRemindConfig.remind3 = configObject.getJSONObject("smReminds").getBooleanValue("remind3");
                SMRemindConfig.remind4 = configObject.getJSONObject("smReminds").getBooleanValue("remind4");
            }
            if (configObject.get("areaReminds") != null) {
                AreaRemindConfig.remind1 = configObject.getJSONObject("areaReminds").getBooleanValue("remind1");
                AreaRemindConfig.remind2 = configObject.getJSONObject("areaReminds").getBooleanValue("remind2");
                AreaRemindConfig.remind3 = configObject.getJSONObject("areaReminds").getBooleanValue("remind3");
            }
        }
    }

    // 配置--短提示
    public static class SMRemindConfig {
        /**
         * Stays false until readRemind copies the smReminds flags remind1 to remind4.
         */
        public static boolean remind1 = false;
        public static boolean remind2 = false;
        public static boolean remind3 = false;
        public static boolean remind4 = false;
    }

    // 配置--区域提示
    public static class AreaRemindConfig {
        /**
         * Stays false until readRemind copies the areaReminds flags remind1 to remind3.
         */
        public static boolean remind1 = false;
        public static boolean remind2 = false;
        public static boolean remind3 = false;
    }


    /**
     * 经纬度跟米对换
     */
    public static double toMeter(double p) {
        // One degree is the earth's circumference over 360. Example: toMeter(0.001) = 0.001 / 360 ·
        // 4.003019872478237E07 ≈ 111.2 m, the inverse of meterToWGS84.
        return p / 360 * 4.003019872478237E07;
    }

    /**
     * 米转度
     */
    public static double meterToWGS84(float p) {
        // Example: meterToWGS84(1000) = 1000 / 4.003019872478237E07 · 360 ≈ 0.00899 degrees.
        return p / 4.003019872478237E07 * 360;
    }

    public static void createForTest() {
        // Builds the layer definition and its rows as JSON text, parses both with fastjson, and
        // hands everything to GDALModule.insert in one call.
        GDALModule gdalModule = new GDALModule();

        JSONObject newLayerOptions = new JSONObject();
        newLayerOptions.put("name", "remind");
        newLayerOptions.put("path", dataPath);
        StringBuilder fieldsString = new StringBuilder();
        fieldsString.append("{");
        // FFid and type are defined by a bare type code, while name uses an object holding a type
        // and a length.
        fieldsString.append(MessageFormat.format("\"{0}\":{1}", "FFid", 0));
        fieldsString.append(",");
        fieldsString.append(String.format(//varchar需要length，否则有问题
                "\"%s\":{\"type\":%s,\"length\":%s}", "name", 4, 30));
        fieldsString.append(",");
        fieldsString.append(MessageFormat.format("\"{0}\":{1}", "type", 0));

        fieldsString.append("}");
        Log.i("createForTest", "createForTest: " + fieldsString.toString());
        newLayerOptions.put("fields", JSONObject.parseObject(fieldsString.toString()));
        StringBuilder dataString = new StringBuilder();
        dataString.append("[");

        Random random = new Random();
        // Writes 99 rows, with i from 1 to 99. Because i stays below 1000, MessageFormat adds no
        // grouping separators to the numbers.
        for (int i = 1; i < 100; i++) {
            String ffidField = MessageFormat.format("\"{0}\":\"{1}\"", "FFid", i);
            String nameField = MessageFormat.format("\"{0}\":\"{1}\"", "name", "测试a" + i);
            // type cycles through 0 to 6, the same numbers getObstacle uses in its type=N filters.
            String typeField = MessageFormat.format("\"{0}\":\"{1}\"", "type", i % 7);
            String geometryField;
            // Rows 1 to 49 lie up to 1/10000 degree north-east of a fixed point and rows 50 to 99
            // the same amount south-west, so all points form a small cluster for extent queries.
            if (i < 50) {
                geometryField = MessageFormat.format("\"{0}\":\"{1}\"", "geometry", "POINT(" + (114.33833857984992 + random.nextDouble() / 10000) + " " + (30.556718600966782 + random.nextDouble() / 10000) + ")");
            } else
                geometryField = MessageFormat.format("\"{0}\":\"{1}\"", "geometry", "POINT(" + (114.33833857984992 - random.nextDouble() / 10000) + " " + (30.556718600966782 - random.nextDouble() / 10000) + ")");
            dataString.append(String.format("{%s,%s,%s,%s}", ffidField, nameField, geometryField, typeField));
            // No comma follows the last row, so the array text parses.
            if (i != 99)
                dataString.append(",");
        }
        dataString.append("]");
        Log.i("insert", "createForTest: ");
        newLayerOptions.put("data", JSONObject.parseArray(dataString.toString()));
        gdalModule.insert(newLayerOptions);
    }

}
