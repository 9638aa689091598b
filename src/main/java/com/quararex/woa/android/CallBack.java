package com.quararex.woa.android;

/**
 * 登录结果回调，结果由OpenAPI.getStatus()等读取
 */
public interface CallBack {
  /**
   * 接口调用结束后被调用
   */
  void doCallBack();
}
