/*
 * Stand-in for Sceneform's CleanupRegistry, which frees native resources of collected objects.
 */
package com.google.ar.sceneform.rendering;

public class CleanupRegistry {
}
