/*
 * Reports the network operator name and sorts the current connection into a coarse type and a
 * detail label. getInstance refreshes the shared instance on each call: it reads the operator from
 * TelephonyManager, then the connection from ConnectivityManager through initNetwork. isHasNetwork
 * checks availability without touching the instance. isWifi goes through getInstance, so it
 * refreshes every field as a side effect.
 */
package com.quararex.recommend.model.phoneinfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.quararex.recommend.db.DataCenter;

/**
 * 获得移动网络的信息
 * 
 */
public class NetInfo
{
	/**
	 * Created eagerly. Its fields stay null until a refresh finds a non-null context.
	 */
	private static NetInfo networkInfo = new NetInfo();
	private String strMobileName;// 网络运营商
	private String strNetworkType;// 网络类型
	private String strNetworkDetail;// 网络详细类型

	/**
	 * 获得网络信息对象的实例
	 * 
	 * @return 返回网络信息对象的实例
	 */
	public static NetInfo getInstance()
	{
		// 获得最新的网络情况
		networkInfo.initValue();
		return networkInfo;
	}

	/**
	 * 对象的实例化私有化，防止对象被无端实例化
	 */
	private NetInfo()
	{
	}

	private void initValue()
	{
		Context ctx = DataCenter.getInstance().getApplicationContext();
		if (ctx != null)
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			this.strMobileName = mTelephonyMgr.getNetworkOperatorName();
			this.initNetwork();
		}
	}

	/**
	 * Maps the active connection. No connection gives empty strings for both fields, and WiFi
	 * gives "WiFi" for both. A mobile connection is split by radio subtype. An active connection
	 * that is neither WiFi nor mobile matches no branch, so both fields keep their earlier values.
	 */
	private void initNetwork()
	{
		Context ctx = DataCenter.getInstance().getApplicationContext();
		if (ctx != null)
		{
			TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			ConnectivityManager connectivityManager = (ConnectivityManager) ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetworkInfo == null)
			{
				this.strNetworkType = "";
				this.strNetworkDetail = "";
			}
			else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			{
				this.strNetworkType = "WiFi";
				this.strNetworkDetail = "WiFi";
			}
			else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE)
			{
				// Example: NETWORK_TYPE_EVDO_A yields type "CDMA2000" and detail "EVDOA". A
				// subtype not listed here, such as HSDPA, falls through to "Unknow" for both
				// fields.
				int nType = mTelephonyMgr.getNetworkType();
				if (nType == TelephonyManager.NETWORK_TYPE_CDMA)
				{
					this.strNetworkType = "CDMA";
					this.strNetworkDetail = "CDMA";
				}
				else if (nType == TelephonyManager.NETWORK_TYPE_1xRTT)
				{
					this.strNetworkType = "CDMA2000";
					this.strNetworkDetail = "1xRTT";
				}
				else if (nType == TelephonyManager.NETWORK_TYPE_EDGE)
				{
					this.strNetworkType = "GPRS";
					this.strNetworkDetail = "EDGE";
				}
				else if (nType == TelephonyManager.NETWORK_TYPE_EVDO_0)
				{
					this.strNetworkType = "CDMA2000";
					this.strNetworkDetail = "EVDO0";
				}
				else if (nType == TelephonyManager.NETWORK_TYPE_EVDO_A)
				{
					this.strNetworkType = "CDMA2000";
					this.strNetworkDetail = "EVDOA";
				}
				else if (nType == TelephonyManager.NETWORK_TYPE_GPRS)
				{
					this.strNetworkType = "GRPS";
					this.strNetworkDetail = "GRPS";
				}
				else if (nType == TelephonyManager.NETWORK_TYPE_UMTS)
				{
					this.strNetworkType = "WCDMA";
					this.strNetworkDetail = "UMTS";
				}
				else
				{
					this.strNetworkType = "Unknow";
					this.strNetworkDetail = "Unknow";
				}
			}
		}
	}

	/**
	 * 获得移动网络运营商的名称
	 * 
	 * @return 移动网络运营商名称
	 */
	public String getOperatorName()
	{
		return this.strMobileName;
	}

	/**
	 * 获得当前的网络类型
	 * 
	 * @return 网络类型
	 */
	public String getNetworkType()
	{
		return this.strNetworkType;
	}

	/**
	 * 获得具体的网络名称
	 * 
	 * @return 网络名称
	 */
	public String getNetworkName()
	{
		return this.strNetworkDetail;
	}

	/**
	 * 是否有可用网络
	 * 
	 * @return 是否有可用网络
	 */
	public static boolean isHasNetwork()
	{
		// Reads the context field directly and queries ConnectivityManager afresh, so the answer
		// does not depend on the cached strings.
		Context ctx = DataCenter.getInstance().mApplicationContext;
		if (ctx == null)
			return false;

		ConnectivityManager cm = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni != null && ni.isAvailable())
			return true;
		else
			return false;
	}

	/**
	 * 当前是否为WiFi网络
	 * 
	 * @return 是否为WiFi网络
	 */
	public static boolean isWifi()
	{
		// Compares, ignoring case, against the "WiFi" value set in initNetwork. An empty type (no
		// connection) gives false.
		return "WiFi".equalsIgnoreCase(getInstance().getNetworkType());
	}
}
