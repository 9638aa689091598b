/*
 * Adapts an SMS result into the array form that ModifyPasswordHandle dispatches: a success becomes
 * the single code "0", and a failure passes the server array through unchanged.
 */
package com.quararex.sdw.woa;

class ChargeResultListener implements SmsCallback {
    final ModifyPasswordHandle handle;

    public void onSuccess() {
        handle.dispatchCallback(new String[] {
            "0"
        });
    }

    public void onFailure(String resultData[]) {
        handle.dispatchCallback(resultData);
    }

    ChargeResultListener(ModifyPasswordHandle modifypasswordhandle) {
        handle = modifypasswordhandle;
    }
}
