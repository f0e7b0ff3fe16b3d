/*
 * A thin singleton over the Umeng analytics agents for page and session tracking, custom events
 * and game level events. For activities, onResume and onPause pair the page start or end with the
 * session resume or pause. The fragement methods split these so a host can report the page and the
 * session separately. getInstance creates the instance lazily with double-checked locking.
 */
package org.alrivo.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;

public class UmengUtil {
	private static UmengUtil instance;
	public static UmengUtil getInstance(){
		if (instance==null) {
			synchronized (UmengUtil.class) {
				if (instance==null) {
					instance = new UmengUtil();
				}
			}
		}
		return instance;
	}
	
	/**
	 * Pair this with onPause using the same name, as OpinionFeedBackActivity does with its TAG.
	 */
	public void onResume(String name,Context context){
		MobclickAgent.onPageStart(name);
		MobclickAgent.onResume(context);
	}
	
	public void onPause(String name,Context context){
		MobclickAgent.onPageEnd(name);
		MobclickAgent.onPause(context);
	}
	
	public void fragementResume(String name,Context context){
		MobclickAgent.onResume(context);
	}
	
	public void fragementPause(String name,Context context){
		MobclickAgent.onPause(context);
	}
	
	public void fragementPageStart(String name,Context context){
		MobclickAgent.onPageStart(name);
	}
	
	public void fragementPageEnd(String name,Context context){
		MobclickAgent.onPageEnd(name);
	}
	
	public void onEvent(Context context,String eventId){
		MobclickAgent.onEvent(context,eventId);
	}
	
	public void onEvent(Context context,String eventId,HashMap<String, String> map){
		MobclickAgent.onEvent(context, eventId,map);
	}
	
	/**
	 * value is the number reported with the event, alongside the map.
	 */
	public void onEventValue(Context context,String eventId, HashMap<String, String> m,int value){
		MobclickAgent.onEventValue(context, eventId,m,value);
	}
	
	/**
	 * The context is ignored; only eventId is passed on, as the level name.
	 */
	public void startLevel(Context context,String eventId){
		UMGameAgent.startLevel(eventId);
	}
	public void failLevel(Context context,String eventId){
		UMGameAgent.failLevel(eventId);
		
	}
	public void finishLevel(Context context,String eventId){
		UMGameAgent.finishLevel(eventId);
	}
}
