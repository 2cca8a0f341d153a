// Stand-in for the QQ open SDK's com.tencent.tauth.IUiListener (the SDK is not served here): the
// callback interface of a QQ request.
package com.tencent.tauth;

/**
 * Receives the outcome of a QQ login, user-info or share request.
 */
public interface IUiListener {

    void onComplete(Object response);

    void onError(UiError uiError);

    void onCancel();

    void onWarning(int code);
}
