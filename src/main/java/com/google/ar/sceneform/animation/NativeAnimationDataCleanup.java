/*
 * Runnable that frees native animation data by passing its stored handle to
 * ModelAnimationData.destroyAnimationDataNative, and does nothing when the handle is zero.
 */
package com.google.ar.sceneform.animation;

/** Destroys the native animation data behind the given handle when run. */
final class NativeAnimationDataCleanup implements Runnable {
    private final long handle;

    public NativeAnimationDataCleanup(long handle) {
        this.handle = handle;
    }

    @Override
    public final void run() {
        if (this.handle != 0L) {
            ModelAnimationData.destroyAnimationDataNative(this.handle);
        }
    }
}
