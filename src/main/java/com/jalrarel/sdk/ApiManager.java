/*
 * Keeps one process-wide instance that stores the application context, app id and an IWXAPI handle
 * set up by registerApp; the holder class creates it on the first getInstance call, and openUrl
 * passes that handle with a URL to CommonUtils.openApp.
 */
package com.jalrarel.sdk;

import android.content.Context;

import com.jalrarel.sdk.util.AdConfig;
import com.jalrarel.sdk.util.CommonUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ApiManager {
	private Context mContext;
	private String appId;
	private IWXAPI api;
	
	private static class LazyHolder {
		private static final ApiManager apiManager = new ApiManager();
	}
	
	private ApiManager(){}
	
	public static final ApiManager getInstance() {
		return LazyHolder.apiManager;
	}
	
	public void registerApp(Context context, String appid, boolean debug) {
		mContext = context.getApplicationContext();
		this.appId = appid;
		AdConfig.getConfig(context, appid);
		api = WXAPIFactory.createWXAPI(context, appid, true);
		api.registerApp(appid);
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public void openUrl(Context context, final String url) {
		if(context == null) return ;
		// Creates the handle here if registerApp never ran, in which case appId is still null.
		if(api == null) {
			api = WXAPIFactory.createWXAPI(context, appId, true);
		}
		CommonUtils.openApp(context, api, url);
	}
	
}
