/*
 * Reads device and app identifiers and display density, caching each in a static field shared
 * across the process. String getters treat null or "" as unset and query again on the next call.
 * The identifier getters turn any exception, such as a missing permission, into "" without caching
 * it. Density getters use 0 as unset and return 0 when the lookup fails.
 */
package com.jalrarel.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

/**
 * 获取设备信息工具包
 */
public class DeviceUtil{

	/** 当前版本信息,值为Manifest文件中的android:versionName */
	private static String mVersionName;
	/** 当前版本信息,值为Manifest文件中的android:versionCode */
	private static int mVersionCode = -1;
	/**
	 * Cached values; null, "" or 0 means not yet read, so the matching getter queries the system
	 * again.
	 */
	private static String mIMEI;
	private static String mIMSI;
	private static String mAndroidId;
	private static String mOsVersion;
	private static String mDeviceBrand;
	private static String mDeviceModel;
	private static float mRealDensity;
	private static float mCurrentDensity;
	
	
	/**
	 * Same check as CommonUtils.isInstalled: an empty name, a NameNotFoundException or a null
	 * result all give false.
	 */
	public static boolean isInstalled(Context context, String pkgName) {
		if(!TextUtils.isEmpty(pkgName)){
			PackageInfo packageInfo;
			try {
				packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}
			if (packageInfo == null) {
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	/** 用户的IMSI **/
	public static String getIMSI(Context context) {
		try {
			if (TextUtils.isEmpty(mIMSI)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				// getSubscriberId may return null when unavailable; the cache then stays empty and
				// the next call queries again.
				mIMSI = telephonyManager.getSubscriberId();

			}
		} catch (Exception e) {
			// The failure path returns "" but leaves the cache unset, so a later call can still
			// obtain the value.
			return "";
		}
		return mIMSI;
	}
	/** 用户的IMEI **/
	public static String getIMEI(Context context) {
		try {
			if (TextUtils.isEmpty(mIMEI)) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				mIMEI = telephonyManager.getDeviceId();

			}
		} catch (Exception e) {
			return "";
		}
		return mIMEI;
	}

	public static String getAndroidId(Context context) {

		try {
			if (TextUtils.isEmpty(mAndroidId)) {
				mAndroidId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
		} catch (Exception e) {
			return "";
		}

		return mAndroidId;
	}

	public static String getOsVersion(Context context) {

		if (TextUtils.isEmpty(mOsVersion)) {
			// An empty RELEASE returns "" without caching, so each call checks again.
			if (Build.VERSION.RELEASE.length() > 0) {
				mOsVersion = Build.VERSION.RELEASE;
			} else {
				return "";
			}
		}
		return mOsVersion;
	}

	public static String getDeviceBrand(Context context) {
		if (TextUtils.isEmpty(mDeviceBrand)) {
			mDeviceBrand = Build.BRAND;
		}
		return mDeviceBrand;
	}

	public static String getDeviceModel(Context context) {
		if (TextUtils.isEmpty(mDeviceModel)) {
			mDeviceModel = Build.MODEL;
		}
		return mDeviceModel;
	}

	/**
	 * 获取屏幕的真实密度
	 * 
	 * @param context
	 * @return 真实密度
	 */
	public static float getRealDensity(Context context) {
		try {
			// 0 doubles as unset, so a failed lookup leaves it 0 and the next call retries.
			if (mRealDensity == 0) {
				// Reads from the default display via WindowManager, whereas getCurrentDensity
				// takes the Resources metrics.
				Display display = ((WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE))
						.getDefaultDisplay();
				DisplayMetrics displayMetrics = new DisplayMetrics();
				display.getMetrics(displayMetrics);
				mRealDensity = displayMetrics.density;
			}
		} catch (Exception e) {
		}

		return mRealDensity;
	}

	/**
	 * 获取屏幕的当前密度
	 * 
	 * @param context
	 * @return 当前密度
	 */
	public static float getCurrentDensity(Context context) {
		try {
			if (mCurrentDensity == 0) {
				DisplayMetrics displayMetrics = context.getResources()
						.getDisplayMetrics();
				mCurrentDensity = displayMetrics.density;
			}
		} catch (Exception e) {
		}

		return mCurrentDensity;
	}

}
