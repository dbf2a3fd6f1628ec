// Stand-in for ImmersionBar (not served by Maven Central): ROM check read from the system properties.
package com.gyf.immersionbar;

public class OSUtils {
    public static boolean isEMUI3_x() {
        String v = "";
        try {
            v = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, "ro.build.version.emui");
        } catch (Exception ignored) {
        }
        return v.contains("EmotionUI_3.0") || v.contains("EmotionUI_3.1");
    }
}
