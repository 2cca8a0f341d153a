// Stand-in for the QQ open SDK's com.tencent.tauth.UiError (the SDK is not served here): the
// error handed to IUiListener.onError.
package com.tencent.tauth;

/**
 * A failed QQ request; the callers show errorMessage.
 */
public class UiError {

    public String errorMessage;

    /**
     * The SDK's UiError also carries errorCode and errorDetail.
     */
    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
