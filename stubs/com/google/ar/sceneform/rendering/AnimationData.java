/*
 * Stand-in for Sceneform's AnimationData, the base of a model's animation data, and its Factory.
 */
package com.google.ar.sceneform.rendering;

public abstract class AnimationData {
    public abstract static class Factory {
        public abstract AnimationData create(byte[] bytes, String fileName);
    }
}
