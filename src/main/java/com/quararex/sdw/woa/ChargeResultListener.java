package com.quararex.sdw.woa;

class ChargeResultListener implements SmsCallback {
    final ModifyPasswordHandle handle;

    public void onSuccess() {
        handle.onResult(new String[] {
            "0"
        });
    }

    public void onFailure(String resultData[]) {
        handle.onResult(resultData);
    }

    ChargeResultListener(ModifyPasswordHandle modifypasswordhandle) {
        handle = modifypasswordhandle;
    }
}
