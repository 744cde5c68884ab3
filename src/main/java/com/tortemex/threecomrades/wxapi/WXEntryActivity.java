/*
 * Receives WeChat callbacks through ShareSDK's handler activity: a message request from WeChat
 * opens MainActivity, and show-message requests are ignored.
 */
package com.tortemex.threecomrades.wxapi;

import android.content.Intent;
import android.os.Bundle;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

import com.tortemex.threecomrades.MainActivity;

/**
 * 微信回调页面<br>
 */
public class WXEntryActivity extends WechatHandlerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A NullPointerException from the base setup finishes the activity instead of crashing it.
        try {
            super.onCreate(savedInstanceState);
        } catch (NullPointerException e) {
            finish();
        }
    }
	
	@Override
	public void onGetMessageFromWXReq(WXMediaMessage msg) {
		startActivity(new Intent(this, MainActivity.class));
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// 毋须处理
		
	}
}
