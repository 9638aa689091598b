package com.quararex.woa;

/**
 * 输入框文本变化后的回调接口。
 */
public abstract class TextChangeCallback
{
	/**
	 * 文本内容变化后被调用
	 * 
	 */
	public abstract void onTextChanged();
}
