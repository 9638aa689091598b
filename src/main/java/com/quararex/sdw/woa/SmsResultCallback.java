package com.quararex.sdw.woa;

class SmsResultCallback implements SmsCallback {
  final PaymentRequest target;
  final String[] result;

  SmsResultCallback(PaymentRequest target, String[] result) {
    this.target = target;
    this.result = result;
  }

  @Override
  public void onSuccess() {
    target.dispatchCallback(result);
  }

  @Override
  public void onFailure(String[] result) {
    target.dispatchCallback(result);
  }
}
