/*
 * Stand-in for the arcgistool library's Variable: the measuring units by name.
 */
package cn.sddman.arcgistool.common;

public class Variable {
    public enum Measure {
        M, KM, M2, KM2
    }
}
