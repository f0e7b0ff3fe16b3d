/*
 * Ad handler whose lifecycle hooks do nothing; onRequest names three commands but every case body
 * is empty, so each request, known or not, returns null.
 */
package org.alrivo;

import android.content.Intent;

import java.util.List;

import org.cocos2dx.javascript.CocosActivity;

public class Ad extends APIBase{

	final String TAG = "AD";

	CocosActivity thisCocosActivity = null;

	public Ad(CocosActivity cocosActivity){
		super(cocosActivity);
		// Holds the same activity reference the base class stores.
		thisCocosActivity = cocosActivity;
	}
	
	@Override
	public void onPause() {}
	
	@Override
	public void onResume() {
	}

	@Override
	public String onRequest(String command, List<String> params, String fullParam,
			JSPipelineMessager messager) {

		String result = null;

		switch (command){
            case "enableBanner": {
            }
            break;

            case "disableBanner": {
            }
            break;

            case "queryPopAd":

                break;
		}

		return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		//none
	}
}
