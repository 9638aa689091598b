/*
 * Caches the screen size in pixels from the first Activity passed in. getInstance creates and
 * fills the instance once; later calls return it unchanged, whatever Activity they pass. A later
 * change in size therefore shows only if initValue is called again.
 */
package com.quararex.recommend.model.phoneinfo;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 
 * 获得屏幕的信息(宽、高、色彩度)
 * 
 */
public class ScreenInfo
{
	private Integer nHorizontalSize = 0;
	private Integer nVerticalSize = 0;
	private Integer nColorBits = 0;
	private Integer nWidthPixels = 0;
	private Integer nHeightPixels = 0;

	/**
	 * Stays null until the first getInstance call.
	 */
	private static ScreenInfo screenInfo = null;

	/**
	 * 获得SreenInfo的实例
	 * 
	 * @param ac
	 *            Activity
	 * @return 获得SreenInfo的实例
	 */
	public static ScreenInfo getInstance(Activity ac)
	{
		if (screenInfo == null)
		{
			screenInfo = new ScreenInfo();
			screenInfo.initValue(ac);
		}
		return screenInfo;
	}

	/**
	 * 对象的实例化私有化，防止对象被无端实例化
	 */
	private ScreenInfo()
	{
	}

	/**
	 * 初始化屏幕的高宽等
	 * 
	 * @param activity
	 *            Activity
	 */
	public void initValue(Activity activity)
	{
		// A null Activity leaves every value at 0. If that happens on the first getInstance call,
		// the zero-filled instance is still the one cached.
		if (activity == null)
			return;

		this.nHorizontalSize = activity.getWindowManager()
				.getDefaultDisplay().getWidth();
		this.nVerticalSize = activity.getWindowManager()
				.getDefaultDisplay().getHeight();
		// The size is read twice: once from the default display's getWidth/getHeight, and once
		// from its DisplayMetrics. getSizeString and getMetricsString format each pair separately;
		// for example, width 480 and height 800 give "480x800".
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		this.nWidthPixels = dm .widthPixels;
		this.nHeightPixels = dm .heightPixels;
	}

	/**
	 * 获得屏幕宽高
	 * 
	 * @return 屏幕宽高
	 */
	public String getSizeString()
	{
		return this.nHorizontalSize + "x" + this.nVerticalSize;
	}

	public String getMetricsString()
	{
		return this.nWidthPixels + "x" + this.nHeightPixels;
	}
	/**
	 * 获得屏幕的宽，单位是像素
	 * 
	 * @return 屏幕宽，单位是像素
	 */
	public Integer getHorizontalSize()
	{
		return this.nHorizontalSize;
	}

	/**
	 * 获得屏幕的高，单位是像素
	 * 
	 * @return 屏幕高，单位是像素
	 */
	public Integer getVerticalSize()
	{
		return this.nVerticalSize;
	}

	/**
	 * 获得系統色彩度
	 * 
	 * @return 系統色彩度
	 */
	public Integer getColorBits()
	{
		return this.nColorBits;
	}

}
