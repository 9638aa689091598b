package com.quararex.sdw.woa;

class CallBackAdapter implements SmsCallback {
    final RegisterHandle registerHandle;

    CallBackAdapter(RegisterHandle handle) {
        registerHandle = handle;
    }

    @Override
    public void onFailure(String[] strings) {
        registerHandle.dispatchCallback(strings);
    }

    @Override
    public void onSuccess() {
        registerHandle.queryRegister(null);
    }
}
