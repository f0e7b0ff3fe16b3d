/*
 * Lets the JS side start a WeChat or QQ login and get the answer back later. onRequest draws a
 * random number, stores the caller's JSPipelineMessager under it in activityEventMap, and starts a
 * helper activity for result with that number as its request code. When the activity returns,
 * onActivityResult uses the request code to take the messager back out of the map and forward the
 * returned "msg" string array to JS. The map entry is put on the UI thread before the activity is
 * started.
 */
package org.alrivo;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;
import java.util.List;

import org.cocos2dx.javascript.CocosActivity;
import org.alrivo.util.AppUtils;
import org.alrivo.util.MiddleActivity;
import org.alrivo.util.WxMiddleActivity;

public class User extends APIBase {

    /**
     * The same activity passed to the superclass, kept here so login work can be posted to its UI
     * thread.
     */
    private CocosActivity context;
    
    /**
     * Pending logins keyed by request code; each entry lives until onActivityResult removes it.
     */
    private HashMap<Integer, JSPipelineMessager> activityEventMap = new HashMap<Integer, JSPipelineMessager>();

    public User(CocosActivity context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public String onRequest(String tag, List<String> params, String fullParam,
            final JSPipelineMessager messager) {
        // One number per call serves both as the map key and as the request code, which is how
        // onActivityResult finds the right messager.
        final int num = AppUtils.getSuiji(1, 1000000);
        switch (tag) {
    
            case "wechatLogin"://微信登录
            	context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	// Stored before the activity starts, so the entry is already present when
                    	// any result for this code arrives.
                    	activityEventMap.put(num, messager);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "wechatLogin");
                        bundle.putInt("requestCode", num);
                        WxMiddleActivity.startActivity(mCocosActivity, bundle, num);
                    }
                });
            	break;
            	
            case "qqLogin":// QQ登录
            	context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    	activityEventMap.put(num, messager);
                        Bundle bundle = new Bundle();
                        bundle.putString("tag", "qqLogin");
                        bundle.putInt("requestCode", num);
                        MiddleActivity.startActivity(mCocosActivity, bundle, num);
                    }
                });
                break;
                
        }
        // Every tag, known or not, returns null here; the login answer reaches JS only later,
        // through the stored messager.
        return null;
    }

    /**
     * resultCode is not checked; an unknown request code finds no messager and nothing is sent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	/**
         * 根据随机数提取出对应的java端向js端发送消息的对象.
         */
    	JSPipelineMessager messager = activityEventMap.remove(requestCode);
    	/**
         * 判断消息对象不为空和返回数据不为空,然后把数据发送给JS端
         */
        if (messager != null && data != null) {
            String[] result = data.getStringArrayExtra("msg");
            // Only a non-empty array is forwarded, so a result without a "msg" extra, or with an
            // empty one, gives JS no reply.
            if (result != null && result.length > 0) {
            	messager.sendMessage(result);
            }
        }
    }
}
