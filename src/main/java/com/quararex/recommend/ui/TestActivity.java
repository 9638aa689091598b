/*
 * Sample screen that shows the library's update count and starts its service on creation, then
 * configures RecommendAPI and opens the recommendation screen when the button is tapped.
 */
package com.quararex.recommend.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quararex.recommend.api.RecommendAPI;
import com.quararex.recommend.api.ServiceManager;
import com.quararex.recommend.util.MiscUtil;

public class TestActivity extends Activity 
{
    /** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
         
        setContentView(MiscUtil.getLayoutResIDByName(this, "main"));
        
        TextView tx = (TextView)findViewById(MiscUtil.getIdResIDByName(this, "updateCountText"));
        // The count is shown only when the text view exists; button1 is used without a null check.
        if (tx != null){
        	int nUpdateCount= RecommendAPI.getUpdateCount(this);
            tx.setText("可更新数目："+nUpdateCount);

        }
        
        ServiceManager.startService(this.getApplicationContext());
        
        
        Button openBtn = (Button)findViewById(MiscUtil.getIdResIDByName(this, "button1"));
        openBtn.setOnClickListener(new Button.OnClickListener() {
			
			public void onClick(View v) 
			{
				//推荐应用库初始化
				RecommendAPI.init(TestActivity.this, "YOUR_APP_ID", "9999");
				//帐号系统初始化
				RecommendAPI.setSdid("1000000");
				RecommendAPI.setPhoneNum("13800000000");
				//设置调用来源
				RecommendAPI.setFromPos(TestActivity.this, 0);
				// Runs after init, setSdid, setPhoneNum and setFromPos on every tap, so the screen
				// opens with those values already set.
				RecommendAPI.openRecommendActivity(TestActivity.this);
			}
		});

    }

}
