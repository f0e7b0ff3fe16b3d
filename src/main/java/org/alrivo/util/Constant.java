/*
 * Holds string keys shared across the app: three for user feedback data and one for the music
 * preference.
 */
package org.alrivo.util;

public class Constant {
	/**
	 * 用户意见反馈 数据
	 */
	public static final String Opinion_NUMBER = "Opinion_NUMBER";
	public static final String Opinion_TYPE = "Opinion_TYPE";
	public static final String Opinion_CONTENT = "Opinion_CONTENT";
	/**
	 * 设置 音乐
	 */
	public static final String preference_set_music_state = "music_stat";
}
