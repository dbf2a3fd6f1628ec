// Stand-in for the QQ SDK (not served by Maven Central): an error reported to IUiListener.
package com.tencent.tauth;

public class UiError {
}
