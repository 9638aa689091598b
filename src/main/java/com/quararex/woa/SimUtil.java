package com.quararex.woa;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * SIM卡工具类。
 */
public class SimUtil
{

    /**
     * SIM卡是否就绪。
     * 
     * @param context
     * @return
     */
    public static boolean isSimReady(Context context)
    {
        try
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            int simState = mTelephonyManager.getSimState();

            if (TelephonyManager.SIM_STATE_READY == simState)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            LogUtil.logErrorWithThrowable("SimUtil", "获取sim卡状态出错: ", e);
        }
        return false;
    }

    public static String getSubscriberId2(Context context)
    {
    	String subscriberId = null;
        try
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            subscriberId = mTelephonyManager.getSubscriberId();
        }
        catch (Exception e)
        {
            LogUtil.logErrorWithThrowable("SimUtil", "获取sim卡出错: ", e);
        }
        
        return subscriberId;
    }

    /**
     * 获取SIM卡的ISO国家代码。
     * 
     * @param context
     * @return
     */
    public static String getSimCountryIso2(Context context)
    {
        String iso = null;
        try
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            iso = mTelephonyManager.getSimCountryIso();
        }
        catch (Exception e)
        {
            LogUtil.logErrorWithThrowable("SimUtil", "获取sim卡所属国家出错: ", e);
        }
        return iso;
    }

    public static boolean isSimInChina(Context context)
    {
        String iso = getSimCountryIso2(context);
        if (iso == null)
        {
            return false;
        }
        if ("cn".equals(iso))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取SIM卡的运营商。
     * 
     * @param context
     * @return
     */
    public static String getSimOperator2(Context context)
    {
        String simOperator = null;
        try
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simOperator = mTelephonyManager.getSimOperator();
        }
        catch (Exception e)
        {
            LogUtil.logErrorWithThrowable("SimUtil", "获取sim卡所属运营商出错: ", e);
        }
        return simOperator;
    }

    /**
     * SIM卡运营商代码是否以中国的460开头。
     * 
     * @param context
     * @return
     */
    public static boolean isChinaMobileSim(Context context)
    {
        String operator = getSimOperator2(context);
        if (operator == null)
        {
            return false;
        }
        if (operator.startsWith("460"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 获取网络运营商。
     * 
     * @param context
     * @return
     */
    public static String getNetworkOperator2(Context context)
    {
        String operator = null;
        try
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            operator = mTelephonyManager.getNetworkOperator();
        }
        catch (Exception e)
        {
            LogUtil.logErrorWithThrowable("SimUtil", "获取网络运营商出错: ", e);
        }
        return operator;
    }

    /**
     * 网络运营商代码是否以中国的460开头，取不到时视为是。
     * 
     * @param context
     * @return
     */
    public static boolean isChinaMobileNetwork(Context context)
    {
        String operator = getNetworkOperator2(context);
        if (operator == null)
        {
            return true;
        }
        if (operator.startsWith("460"))
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * 从TelephonyManager中获取手机号码。
     * 
     * @param context
     * @return
     */
    public static String getPhoneNumber(Context context)
    {
        String phoneNumber = null;
        try
        {
            TelephonyManager mTelephonyManager = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            phoneNumber = mTelephonyManager.getLine1Number();

            if (phoneNumber == null)
            {
                phoneNumber = "";
            }
        }
        catch (Exception e)
        {
            LogUtil.logErrorWithThrowable("SimUtil", "从TelephonyManager中获取手机号码出错: ", e);
        }
        
        return phoneNumber;
    }
}
