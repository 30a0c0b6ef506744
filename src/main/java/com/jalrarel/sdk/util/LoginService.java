/*
 * Wraps one private SharedPreferences file, named by PRE_CONTROL, as a lazily created singleton
 * that AdConfig and CommonUtils use to share the config fetch time, refresh interval and launch
 * order. Every call reopens the file through the given Context, so callers must pass a non-null
 * one. Writes go through apply, which updates the in-memory values at once and persists them in
 * the background. Getters supply fixed defaults for missing keys: "" for strings, false for
 * booleans and CONFIG_TIME for every long.
 */
package com.jalrarel.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

public class LoginService {
	/** 默认上面控制存储文件 */
	public static final String PRE_CONTROL = "pre_control";
	/** 当前配置文件更新的时间 */
	public static final String CURRENT_CONFIG_TIME="current_config_time";
	/** 配置文件中配置的更新时间 */
	public static final String ConfigTime="configTime";
	/** 配置文件中配置的启动顺序 */
	public static final String LaunchProperty="launchProperty";
	
	/**
	 * Holder-class idiom: the JVM initializes Lazyload, and so creates the instance, on the first
	 * getInstance call, and class initialization is thread-safe without locks.
	 */
	private static final class Lazyload {
		private static final LoginService loginService = new LoginService();
	}
	
	private LoginService(){}
	
	public static final LoginService getInstance(){
		return Lazyload.loginService;
	}

	/**
	 * 
	 * 方法功能描述：存储字段value
	 * 
	 * @param key
	 *            字段名
	 * @param value
	 */
	public void putLong(Context context, String key, long value) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spfPreferences.edit();

		edit.putLong(key, value);
		// apply returns before the disk write finishes, but a read right after already sees the
		// new value in memory.
		edit.apply();
	}

	/**
	 * 
	 * 方法功能描述：存储字段value
	 * 
	 * @param key
	 *            字段名
	 * @param value
	 */
	public void putInt(Context context, String key, int value) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spfPreferences.edit();

		edit.putInt(key, value);
		edit.apply();
	}

	/**
	 * 
	 * 方法功能描述：存储boolean字段value
	 * 
	 * @param key
	 *            字段名
	 * @param value
	 */
	public void putBoolean(Context context, String key, boolean value) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spfPreferences.edit();
		edit.putBoolean(key, value);
		edit.apply();
	}

	/**
	 * 
	 * 方法功能描述：存储String字段value
	 * 
	 * @param key
	 *            字段名
	 * @param value
	 */
	public void putString(Context context, String key, String value) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spfPreferences.edit();
		edit.putString(key, value);
		edit.apply();
	}


	public void putSetValue(Context context, String key, Set<String> set) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = spfPreferences.edit();
		// A null set removes the key, as a null value does in putString.
		edit.putStringSet(key, set);
		edit.apply();
	}

	/**
	 * 
	 * 方法功能描述：获取存储到本地配置文件中字段名为key的String value
	 * 
	 * @param key
	 *            字段名
	 * @return
	 */
	public String getString(Context context, String key) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		// Missing keys read as "", which CommonUtils.openApp treats as no stored launch order.
		String value = spfPreferences.getString(key, "");
		return value;
	}


	/**
	 * 
	 * 方法功能描述：获取存储到本地配置文件中字段名为key的boolean value
	 * 
	 * @param key
	 *            字段名
	 * @return
	 */
	public boolean getBoolean(Context context, String key) {
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		// Missing keys read as false.
		boolean value = spfPreferences.getBoolean(key, false);
		return value;
	}

	/**
	 * 
	 * 方法功能描述：获取存储到本地配置文件中字段名为key的long value
	 * 
	 * @param key
	 *            字段名
	 * @return
	 */
	public long getLong(Context context, String key) {
		
		SharedPreferences spfPreferences = context
				.getSharedPreferences(PRE_CONTROL, Context.MODE_PRIVATE);
		// Every key defaults to CONFIG_TIME, including CURRENT_CONFIG_TIME, so an unset fetch time
		// reads as six hours after the epoch and AdConfig.isRefresh is true before the first
		// fetch.
		long value = spfPreferences.getLong(key, AdConfig.CONFIG_TIME);
		return value;
	}

	public void setConfigCurrentTime(Context context) {
		SharedPreferences spfPreferences = context.getSharedPreferences(
				PRE_CONTROL, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spfPreferences.edit();
		// AdConfig.isRefresh adds the stored interval to this wall-clock stamp, so moving the
		// device clock back delays the next refresh by the same amount.
		editor.putLong(CURRENT_CONFIG_TIME, System.currentTimeMillis());
		editor.apply();
	}

}
