// Stand-in for ImmersionBar (not served by Maven Central): which system bars to hide.
package com.gyf.immersionbar;

public enum BarHide {
    FLAG_HIDE_BAR
}
