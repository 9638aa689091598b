/*
 * Adapts PayCallBack results to the CallBack in a PaymentUI's cb field. The field is read at each
 * call rather than kept, so the forwarder follows any later change to it.
 */
package com.quararex.sdw.woa;

import com.quararex.sdw.woa.callback.PayCallBack;

  // Reports successful payments through the UI's success callback and all other results through its failure callback.
  class PayCallBackForwarder extends PayCallBack {
    final PaymentUI paymentUI;

    PayCallBackForwarder(PaymentUI paymentui) {
      paymentUI = paymentui;
    }

    @Override
    public void onBalanceInsufficient(String message) {
      paymentUI.cb.onFailure(message);
    }

    @Override
    public void onBalanceZero(String message) {
      paymentUI.cb.onFailure(message);
    }

    @Override
    public void onFailure(String message) {
      paymentUI.cb.onFailure(message);
    }

    @Override
    public void onHTTPException(String message) {
      paymentUI.cb.onFailure(message);
    }

    @Override
    public void onSuccess(String message) {
      paymentUI.cb.onSuccess(message);
    }
  }
