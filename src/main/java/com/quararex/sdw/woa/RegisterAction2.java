/*
 * Starts an abroad-phone registration for the given number, using a random digit password from
 * OAUtil. Results go to a RegAbroadPhoneHandleCallBack that wraps the caller's RegisterCallBack.
 */
package com.quararex.sdw.woa;

import android.content.Context;

import com.quararex.sdw.woa.callback.RegisterCallBack;

import java.lang.ref.WeakReference;

public class RegisterAction2 {

	/**
	 * The context is held weakly. If it has been collected, get() returns null and that null is
	 * passed on to both constructors.
	 */
	private WeakReference contextRef;
	private RegisterCallBack callBack;

	public RegisterAction2(Context context, RegisterCallBack callBack) {

		contextRef = new WeakReference(context);
		this.callBack = callBack;
	}

	public void register(String phoneNumber) {
		String randomPassword = OAUtil.randomDigits();
		LogUtil.error("RegisterAction", "RegAction:phone=" + phoneNumber);

		AbroadRegister abroadRegister = new AbroadRegister(
				(Context) contextRef.get(), new RegAbroadPhoneHandleCallBack(
						phoneNumber, (Context) contextRef.get(), callBack));
		abroadRegister.registerAbroad(phoneNumber, randomPassword);
		return;
	}

}
