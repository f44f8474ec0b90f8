/*
 * Checks that ModelAnimationDataFactory builds a ModelAnimationData holding the given bytes, file
 * name and registry, and that NativeAnimationDataCleanup appends its handle to the shared
 * destroyedHandles list only when the handle is non-zero.
 */
package com.google.ar.sceneform.animation;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.google.ar.sceneform.rendering.CleanupRegistry;

import org.junit.Test;

public class AnimationDataTest {

    @Test
    public void factoryBuildsDataAndCleanupSkipsHandleZero() {
        CleanupRegistry registry = new CleanupRegistry();
        byte[] bytes = {1, 2, 3};
        ModelAnimationData data = (ModelAnimationData) new ModelAnimationDataFactory(registry).create(bytes, "walk.glb");
        assertArrayEquals(bytes, data.bytes);
        assertEquals("walk.glb", data.fileName);
        assertSame(registry, data.cleanupRegistry);
        // destroyedHandles is static and may already hold entries, so the test measures it first
        // and then reads handle 42 at that old size.
        int before = ModelAnimationData.destroyedHandles.size();
        new NativeAnimationDataCleanup(0).run();
        assertEquals(before, ModelAnimationData.destroyedHandles.size());
        new NativeAnimationDataCleanup(42).run();
        assertEquals(Long.valueOf(42), ModelAnimationData.destroyedHandles.get(before));
    }
}
