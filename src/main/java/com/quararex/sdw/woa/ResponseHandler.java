package com.quararex.sdw.woa;

public interface ResponseHandler {
  void handleResponse(String requestUrl, String[] result);

}
