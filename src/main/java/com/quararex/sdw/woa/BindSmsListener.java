/*
 * Turns SMS send outcomes into MobileBindHandle results. Success becomes the one-element array
 * {"0"}, and a failure's array is passed unchanged to dispatchCallback.
 */
package com.quararex.sdw.woa;

class BindSmsListener implements SmsCallback {
    final MobileBindHandle handler;

    BindSmsListener(final MobileBindHandle mobilebindhandle) {
        handler = mobilebindhandle;
    }

    @Override
    public void onSuccess() {
        String s[] = {
            "0"
        };
        handler.dispatchCallback(s);
    }

    @Override
    public void onFailure(String as[]) {
        handler.dispatchCallback(as);
    }
}
