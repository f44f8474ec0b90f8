/*
 * Tests the static helpers of RemindUtils: the obstacle query filtered by the config flags and by
 * a box ahead along the heading, the box geometry itself, conversion between degrees and meters,
 * and readRemind copying flags into the static SMRemindConfig and AreaRemindConfig fields. flags()
 * writes RemindUtils.configObject directly, and both that object and the copied static flags
 * persist between calls. The assertions rely on this, for example when a config without
 * areaReminds leaves the earlier area values in place.
 */
package com.hj.services.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.hj.services.utils.RemindUtils.AreaRemindConfig;
import com.hj.services.utils.RemindUtils.SMRemindConfig;

import io.dcloud.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RemindTest {
    /**
     * The headings π/6 and π/3 give box corners that are offsets of √3 from the centre, so the
     * expected arrays use this constant.
     */
    private static final double S3 = Math.sqrt(3);

    /** Flags in order: up to 4 smReminds, then areaReminds; type numbers follow that order. */
    private static void flags(String bits) {
        // Ordered JSONObjects keep keys in insertion order. The bits "1010011" give smReminds
        // remind1..4 = true, false, true, false and areaReminds remind1..3 = false, true, true,
        // because i % 4 + 1 maps i = 4..6 to 1..3.
        JSONObject c = new JSONObject(true), sm = new JSONObject(true), area = new JSONObject(true);
        for (int i = 0; i < bits.length(); i++) {
            (i < 4 ? sm : area).put("remind" + (i % 4 + 1), bits.charAt(i) == '1');
        }
        c.put("smReminds", sm);
        // With four or fewer bits areaReminds is left out entirely, which
        // readRemindCopiesGroupsAndKeepsMissingOnes uses to check that missing groups are kept.
        if (bits.length() > 4) c.put("areaReminds", area);
        RemindUtils.configObject = c;
    }

    /**
     * Runs the query within 300 m and checks that every returned point lies inside the box
     * getExtent gives for the same radius in degrees. The box is ordered minX, minY, maxX, maxY.
     * The result's ids are returned in order.
     */
    private static List<Integer> obstacles(double x, double y, float angle) {
        JSONArray items = RemindUtils.getObstacle(x, y, 1, 300, angle);
        double[] e = RemindUtils.getExtent(x, y, RemindUtils.meterToWGS84(300), angle);
        List<Integer> ids = new ArrayList<>();
        for (Object o : items) {
            JSONObject item = (JSONObject) o;
            JSONArray c = item.getJSONObject("geo").getJSONArray("coordinates");
            double px = c.getDoubleValue(0), py = c.getDoubleValue(1);
            assertTrue(px >= e[0] && py >= e[1] && px <= e[2] && py <= e[3]);
            assertEquals("测试a" + item.getInteger("id"), item.getString("name"));
            ids.add(item.getInteger("id"));
        }
        return ids;
    }

    @Test
    public void getObstacleFiltersTypesInsideTheBoxAhead() throws Exception {
        Page.start();
        RemindUtils.configObject = null;
        // Without a config, and then with flags but before test data exists, the query is empty.
        assertEquals(List.of(), obstacles(114.338, 30.5567, 0));
        flags("1111");
        assertEquals(List.of(), obstacles(114.338, 30.5567, 0));
        RemindUtils.createForTest();
        List<Integer> all = new ArrayList<>();
        for (int i = 1; i < 100; i++) all.add(i);
        // After createForTest, heading 0 with all four smReminds on returns ids 1 to 99 in order.
        assertEquals(all, obstacles(114.338, 30.5567, 0));
        assertEquals(List.of(), obstacles(114.338, 30.5567, (float) Math.PI));
        // subList(49, 99) holds ids 50 to 99, which must all be found from this slightly shifted
        // point facing π.
        assertTrue(obstacles(114.3384, 30.5568, (float) Math.PI).containsAll(all.subList(49, 99)));
        flags("1001000");
        List<Integer> some = obstacles(114.338, 30.5567, 0);
        // Only remind1 and remind4 are on, types 0 and 3 by the flags ordering. Of ids 1..99, 14
        // have id % 7 == 0 and 14 have id % 7 == 3, giving 28.
        assertEquals(28, some.size());
        for (int id : some) assertTrue(id % 7 == 0 || id % 7 == 3);
        flags("0000000");
        assertEquals(List.of(), obstacles(114.338, 30.5567, 0));
    }

    @Test
    public void getExtentIsTheBoxAheadAlongTheHeading() {
        // Expected boxes are centred half the size (2) along the heading, taken from the x axis.
        // At π/6 the centre is (10+√3, 21) and the side is 2√3; at π the centre is (8, 20) and the
        // side is 4.
        assertArrayEquals(new double[]{10, 21 - S3, 10 + 2 * S3, 21 + S3}, RemindUtils.getExtent(10, 20, 4, (float) (Math.PI / 6)), 1e-5);
        assertArrayEquals(new double[]{6, 18, 10, 22}, RemindUtils.getExtent(10, 20, 4, (float) Math.PI), 1e-5);
        assertArrayEquals(new double[]{11 - S3, 20, 11 + S3, 20 + 2 * S3}, RemindUtils.getExtent(10, 20, 4, (float) (Math.PI / 3)), 1e-5);
        assertArrayEquals(new double[]{8, 16, 12, 20}, RemindUtils.getExtent(10, 20, 4, (float) (-Math.PI / 2)), 1e-5);
    }

    @Test
    public void distancesConvertBetweenDegreesAndMeters() {
        // 0.001 degree × 111195 m per degree ≈ 111.19 m, and 1000 m / 111195 ≈ 0.0089932 degree.
        assertEquals(111.19, RemindUtils.toMeter(0.001), 0.01);
        assertEquals(0.0089932, RemindUtils.meterToWGS84(1000), 1e-7);
        // The offsets 0.003 and 0.004 degree form a 3-4-5 triangle, so the expected 556 equals
        // 0.005 × 111195 ≈ 555.98, rounded.
        assertEquals(556, RemindUtils.getLenght(114.003, 30.004, 114, 30));
    }

    /**
     * Lists the seven static flags in the same order flags() takes its bits, so a config can be
     * compared against the bit string.
     */
    private static String state() {
        return Arrays.asList(SMRemindConfig.remind1, SMRemindConfig.remind2, SMRemindConfig.remind3, SMRemindConfig.remind4,
                AreaRemindConfig.remind1, AreaRemindConfig.remind2, AreaRemindConfig.remind3).toString();
    }

    @Test
    public void readRemindCopiesGroupsAndKeepsMissingOnes() {
        flags("1010011");
        RemindUtils.readRemind();
        assertEquals("[true, false, true, false, false, true, true]", state());
        flags("0101");
        RemindUtils.readRemind();
        // Only smReminds changed; the area values false, true, true remain from the previous
        // config.
        assertEquals("[false, true, false, true, false, true, true]", state());
        RemindUtils.configObject = null;
        RemindUtils.readRemind();
        // A null config leaves every flag as it was.
        assertEquals("[false, true, false, true, false, true, true]", state());
    }
}
