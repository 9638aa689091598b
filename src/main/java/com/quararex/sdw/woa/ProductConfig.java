/*
 * Holds process-wide product settings in static fields and fills them from two encrypted sources.
 * The license.key asset supplies the product id and static key, and an embedded value supplies the
 * DES id and key. Both decrypt to lines of the form name=value, and the first two lines are read
 * in order. Request classes read productId directly, so initLicense must run before they send
 * anything, or the ProductID parameter goes out as null.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class ProductConfig {
  public static String productId;
  public static String desEncryptId;
  public static String staticKey = "CHANGEME";

  public static String desEncryptIdKey = "CHANGEME";

  /**
   * Decrypts the embedded constant and splits it into lines; fewer than two lines gives null, and
   * any exception is logged and rethrown as ServiceException.
   */
  public static String[] loadSecretKeys() {
    try {
     String secretDesKey = "B8DB070800042319362611417254B191B7A683B2A155E3EF51D167D35843EB1AA580DC61752F360C";
      String decrypStr = CryptoUtil.decrypt(secretDesKey);
      String[] strArr = decrypStr != null ? decrypStr.split("\n") : null;

      return (strArr == null || strArr.length <= 1) ? null : strArr;
    } catch (Exception e) {
      LogUtil.printStackTrace(e);
      LogUtil.error("InitSecret", "LicenceKeyException:" + e.getMessage());
      throw new ServiceException("LicenceKeyException:" + e.getMessage());
    }
  }

  public static String[] loadLicenseKeys(Context context) {
    try {

      InputStream in = context.getAssets().open("license.key");
      byte[] buffer = new byte[in.available()];
      in.read(buffer);

      String decrypStr = CipherUtil.decrypt(new String(buffer));

      String[] strArr = decrypStr != null ? decrypStr.split("\n") : null;

      // Fewer than two decrypted lines gives null; only an IOException is converted to
      // ServiceException here.
      return (strArr == null || strArr.length <= 1) ? null : strArr;

    } catch (IOException e) {
      LogUtil.printStackTrace(e);
      LogUtil.error("InitSecret", "LicenceKeyException:" + e.getMessage());
      throw new ServiceException("LicenceKeyException:" + e.getMessage());
    }

  }

  /** The OA version that BindQuery reports with the SDK configuration request. */
  public static String getSdkVersion() {
    return "1.0";
  }

  public static String getProductId() {
    return productId;
  }

  public static void initLicense(Context context) {

    LogUtil.info("InitSecret", "start license.key :[" + DeviceInfo2.userAgent + "]");

    try {

      // staticKey starts non-null, so the check reloads only while productId is still null; once
      // it is set, later calls do nothing.
      if (productId == null || staticKey == null) {
        String[] strArr = loadLicenseKeys(context);

        if (strArr != null && strArr.length > 1) {
          // Takes the text after the first '=': "productId=123" gives "123". A value containing
          // another '=' is cut there, and a line without '=' throws, which the catch below
          // rethrows as ServiceException.
          productId = strArr[0].split("=")[1];
          staticKey = strArr[1].split("=")[1];
        }
        LogUtil.debug("InitSecret", "productId:" + productId);
      }

    } catch (Exception e) {
      LogUtil.error("InitSecret", "LicenceKeyException:" + e.getMessage());
      throw new ServiceException("LicenceKeyException:" + e.getMessage());
    }

    LogUtil.info("InitSecret", "finish license.key :[" + productId + "]");

  }

  public static void initDesKeys(Context context) {
    try {

      // desEncryptIdKey also starts non-null, so loading happens only while desEncryptId is null.
      if (desEncryptId == null || desEncryptIdKey == null) {
        String[] strArr = loadSecretKeys();

        if (strArr != null && strArr.length > 1) {
          desEncryptId = strArr[0].split("=")[1];
          desEncryptIdKey = strArr[1].split("=")[1];
        }
        LogUtil.debug("InitSecret", "DesEncryptId:" + desEncryptId);
      }

    } catch (Exception e) {
      LogUtil.error("InitSecret", "LicenceKeyException:" + e.getMessage());
      throw new ServiceException("LicenceKeyException:" + e.getMessage());
    }

    LogUtil.info("InitSecret", "finish DesEncrypt Data :[" + desEncryptId + "]");

  }
}
