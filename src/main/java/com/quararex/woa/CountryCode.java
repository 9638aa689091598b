package com.quararex.woa;

/**
 * 国家名称与电话区号
 */
public class CountryCode {
  private final String code;
  private final String name;

  public CountryCode(String code, String name) {
    this.code = code;
    this.name = name;
  }

  public String getCode() {
    return code;
  }

  public String getCountryCode() {
    return code;
  }

  public String getName() {
    return name;
  }

  public String getCountryName() {
    return name;
  }
}
