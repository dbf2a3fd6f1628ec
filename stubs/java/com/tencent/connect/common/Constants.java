// Stand-in for the QQ SDK (not served by Maven Central): request codes of QQ screens.
package com.tencent.connect.common;

public class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int REQUEST_APPBAR = 10102;
}
