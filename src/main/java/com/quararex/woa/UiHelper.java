package com.quararex.woa;

import android.app.Activity;

import com.quararex.woa.android.CallBack;

/**
 * 向界面线程投递登录相关的界面任务
 * 
 */
public class UiHelper {

    static boolean accountEnterHandled = false;
    static boolean passwordEnterHandled = false;

    /**
     * 在界面线程执行登录结束后的回调处理
     */
    public static void postCallBack(CallBack callBack, Activity activity, String noticeStr) {
        LoginState.uiHandler.post(new LoginView());
    }

    /**
     * 在界面线程显示消息，标题和内容都为空时不显示
     */
    public static void postMessage(String title, String message, String helpUrl) {
        if (StringUtils.isBlank(message) && StringUtils.isBlank(title)) {
            return;
        }
        LoginState.uiHandler.post(new CaptchaView(title, message));

    }

    public static void postMessages(String[] titles, String[] messages) {
        if (titles == null)
            return;
        LoginState.uiHandler.post(new LoginDialogOwner(titles, messages));
    }
}
