package com.quararex.woa;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 文本框的内容发生变化后提出回调。
 */
public class ChangeNotifyingEditText extends EditText
{
	private TextChangeCallback listener = null;
	private String lastText;

	public ChangeNotifyingEditText(Context context)
	{
		super(context);
	}

	public ChangeNotifyingEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setListener(TextChangeCallback listener)
	{
		this.listener = listener;
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (listener != null)
		{
			if(!this.getText().toString().equals(lastText))
			{
				lastText = this.getText().toString(); 
				listener.onTextChanged();
			}			
		}
	}
}
