// Stand-in for the QQ SDK (not served by Maven Central): sign-in and share callbacks.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
