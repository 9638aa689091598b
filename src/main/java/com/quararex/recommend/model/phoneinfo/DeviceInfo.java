/*
 * Collects telephony identifiers (IMEI, IMSI) and build properties (brand, model, OS version, SDK
 * version) in one shared instance. Every getInstance call re-reads all six values through the
 * application context held by DataCenter, so callers get the current readings. When that context
 * is null, the previous values are kept, which are nulls before any successful read.
 */
package com.quararex.recommend.model.phoneinfo;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.quararex.recommend.db.DataCenter;

/**
 * 获得設備的IMSI和IMEI等信息
 * 
 */
public class DeviceInfo
{
	private String strIMEI;
	private String strIMSI;
	private String strBrand;
	private String strModel;
	private String strOSVer;
	private String strSDKVer;
	private static DeviceInfo deviceInfo = new DeviceInfo();

	/**
	 * 获得设备信息对象的实例
	 * 
	 * @return 返回设备信息对象的实例
	 */
	public static DeviceInfo getInstance()
	{
		// 获得最新的设备信息
		deviceInfo.initValue();
		return deviceInfo;
	}

	/**
	 * 对象的实例化私有化，防止对象被无端实例化
	 */
	private DeviceInfo()
	{
	}

	/**
	 * The four build strings have each space replaced by an underscore, so a model "A B" is stored
	 * as "A_B". The identifiers are stored exactly as TelephonyManager returns them.
	 */
	private void initValue()
	{
		Context ctx = DataCenter.getInstance().getApplicationContext();
		if (ctx != null)
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			this.strIMEI = mTelephonyMgr.getDeviceId();
			this.strIMSI = mTelephonyMgr.getSubscriberId();
			
			// 获得手機的品牌
			this.strBrand = Build.MANUFACTURER;
			this.strBrand = this.strBrand.replace(' ', '_');
			// 获得手機的型號
			this.strModel = Build.MODEL;
			this.strModel = this.strModel.replace(' ', '_');
			// 获得手機的android系統版本號
			this.strOSVer = Build.VERSION.RELEASE;
			this.strOSVer = this.strOSVer.replace(' ', '_');
			// 获得手機系統的SDK版本號
			this.strSDKVer = Build.VERSION.SDK;
			this.strSDKVer = this.strSDKVer.replace(' ', '_');
		}
	}

	// 获得手機的IMEI序列號
	public String getIMEI()
	{
		return this.strIMEI;
	}
	/**
	 * 为IMEI赋值
	 * @param iMEI 为IMEI赋值
	 */
	public void setIMEI(String iMEI)
	{
		// The value set here lasts only until the next getInstance call, which overwrites it
		// whenever a context is available.
		strIMEI = iMEI;
	}
	
	// 获得手機的IMSI序列號
	public String getIMSI()
	{
		return this.strIMSI;
	}
	
	// 获得手機的android OS版本名
	public String getAndroidOSVer()
	{
		return this.strOSVer;
	}
	
	// 获得手機OS的SDK版本
	public String getSDKVer()
	{
		return this.strSDKVer;
	}
	
	// 获得手機的品牌(制造商)
	public String getBrand()
	{
		return this.strBrand;
	}
	
	// 获得手機的型号
	public String getModel()
	{
		return this.strModel;
	}
}
