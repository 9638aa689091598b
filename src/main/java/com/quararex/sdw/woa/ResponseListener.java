package com.quararex.sdw.woa;

public interface ResponseListener {
  void onResponse(String requestUrl, String[] result);

}
