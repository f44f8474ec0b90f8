/*
 * Stand-in for the arcgistool library's DrawEntity, the drawing a measure works on. The stand-in
 * draws nothing, so it carries nothing.
 */
package cn.sddman.arcgistool.entity;

public class DrawEntity {
}
