/*
 * Builds ModelAnimationData from raw bytes and a file name.
 */
package com.google.ar.sceneform.animation;

import com.google.ar.sceneform.rendering.AnimationData;
import com.google.ar.sceneform.rendering.CleanupRegistry;

/** Used for creating animation data from binary data. */
final class ModelAnimationDataFactory extends AnimationData.Factory {
    /**
     * The registry given at construction is passed to every ModelAnimationData this factory
     * creates.
     */
    private final CleanupRegistry cleanupRegistry;

    ModelAnimationDataFactory(CleanupRegistry cleanupRegistry) {
        this.cleanupRegistry = cleanupRegistry;
    }

    @Override
    public final AnimationData create(byte[] bytes, String fileName) {
        return new ModelAnimationData(bytes, fileName, this.cleanupRegistry, (byte) 0);
    }
}
