/*
 * Stand-in for Sceneform's ModelAnimationData: it keeps the animation bytes and file name. The
 * native part is not rebuilt; destroying a handle only records it in destroyedHandles.
 */
package com.google.ar.sceneform.animation;

import com.google.ar.sceneform.rendering.AnimationData;
import com.google.ar.sceneform.rendering.CleanupRegistry;

import java.util.ArrayList;
import java.util.List;

public class ModelAnimationData extends AnimationData {
    static final List<Long> destroyedHandles = new ArrayList<>();
    final byte[] bytes;
    final String fileName;
    final CleanupRegistry cleanupRegistry;

    ModelAnimationData(byte[] bytes, String fileName, CleanupRegistry cleanupRegistry, byte flags) {
        this.bytes = bytes;
        this.fileName = fileName;
        this.cleanupRegistry = cleanupRegistry;
    }

    static void destroyAnimationDataNative(long handle) {
        destroyedHandles.add(handle);
    }
}
