/*
 * Drives the measuring-tool component through the Page harness, which creates components from JSON
 * steps and records what they emit as text lines. The first test checks that unit props reach the
 * tool's manager, that the default units apply when none are given, and that the end control emits
 * exactly one end event. It also checks that a drag on the linked map still pans it. The second
 * test checks that naming a map that does not exist leaves the manager unset and produces no
 * events or errors.
 */
package com.hj.arcgisComponent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.sddman.arcgistool.common.Variable;
import cn.sddman.arcgistool.manager.MeasureToolManager;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.esri.arcgisruntime.mapping.view.MapView;

import io.dcloud.start.Page;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ArcMeasureToolTest {

    /**
     * Reads the private manager field by reflection from the component registered under ref
     * 'tool'. The test below expects null when no map with the given name was found.
     */
    private static MeasureToolManager manager(Page page) {
        return ReflectionHelpers.getField(page.instance.getComponent("tool"), "measureToolManager");
    }

    @Test
    public void toolLinkedToAMapKeepsUnitsAndEnds() throws Exception {
        Page page = Page.start();
        page.step("{create:'ArcMap',ref:'map'}");
        page.step("{create:'ArcMeasureTool',ref:'tool',props:{mapname:'map',lengthType:'M',areaType:'M2'}}");
        assertEquals(Variable.Measure.M, manager(page).getLengthType());
        assertEquals(Variable.Measure.M2, manager(page).getAreaType());
        // Clicks the control labelled with this text; the assertion after it expects exactly one
        // end event from the tool, with an empty payload.
        page.step("{click:'结束'}");
        assertEquals(Collections.singletonList("event tool end {}"), page.lines("event tool"));
        // Creating again under the same ref replaces the tool, so manager(page) now reads a tool
        // whose props omit both units.
        page.step("{create:'ArcMeasureTool',ref:'tool',props:{mapname:'map'}}");
        assertEquals(Variable.Measure.KM, manager(page).getLengthType());
        assertEquals(Variable.Measure.KM2, manager(page).getAreaType());
        MapView map = (MapView) page.instance.getComponent("map").getHostView();
        double x = map.screenToLocation(new Point(100, 100)).getX();
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 20, 100, 0));
        assertTrue(map.screenToLocation(new Point(100, 100)).getX() > x);
    }

    @Test
    public void mapnameWithoutAMapLinksNothing() throws Exception {
        Page page = Page.start();
        page.step("{create:'ArcMeasureTool',ref:'tool',props:{mapname:'nomap',lengthType:'M'}}");
        // The manager stays unset because no component named 'nomap' exists to link to.
        assertNull(manager(page));
        page.step("{click:'结束'}");
        assertTrue(page.lines("event").isEmpty());
        assertTrue(page.lines("error").isEmpty());
    }
}
