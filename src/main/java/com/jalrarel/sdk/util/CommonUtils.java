/*
 * Opens an ad URL through the first available handler in a configurable order, plus helpers for
 * package checks, asset images and URL encoding. openApp reads the semicolon-joined order that
 * AdConfig stored under LoginService.LaunchProperty, falls back to 1,2,3,4 when it is empty or not
 * all integers, and tries each code until one launches. Codes 1 and 2 launch only when their
 * package is installed; 3, 4 and any unknown code always launch, so the loop never passes such a
 * code.
 */
package com.jalrarel.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;

import com.jalrarel.sdk.JDAdBrowser;
import com.tencent.mm.sdk.modelbiz.OpenWebview;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonUtils {
	
	/** 微信包名 */
	public static final String weixin="com.tencent.mm";
	/** 京东包名 */
	public static final String jd="com.jingdong.app.mall";
	
	/**
	 * Prefix of an app-scheme link whose params query carries a JSON object; default_params opens
	 * that object and leaves the url value and the closing characters to be appended.
	 */
	public static final String default_url="openapp.jdmobile://virtual?params=";
	public static final String default_params="{\"category\":\"jump\",\"des\":\"getCoupon\",\"action\":\"to\",\"url\":\"";
	 
	public static  void openApp(Context context,IWXAPI api,final String url){
		if(context ==null || api==null ||TextUtils.isEmpty(url)){
			return ;
		}
		// getString returns "" for an unset key, which selects the default order.
		String property=LoginService.getInstance().getString( context, LoginService.LaunchProperty );
		final int [] launchOrder;
		if(TextUtils.isEmpty(property)){
			launchOrder=new int[]{1
				,2
				,3
				,4};
		}else{
			String str[]=property.split(";");
			// A property of only separators such as ";;" splits to an empty array, so the length
			// check sends it to the default order; a non-integer entry such as "2;x" makes
			// parseLaunchProperty return null with the same result, while "2;1" tries code 2 and
			// then code 1.
			int[] parsed=str.length>0?parseLaunchProperty(str):null;
			if(parsed!=null){
				launchOrder=parsed;
			}else{
				launchOrder=new int[]{1
						,2
						,3
						,4};
			}
		}
		
		boolean launched=false;
		// launched stops the loop after the first handler that starts, so later entries act only
		// as fallbacks.
		for(int m=0;m<launchOrder.length;m++){
			switch (launchOrder[m]) {
			case 1:{
				//微信
				if( isInstalled(context, weixin)){
					openWeixin(api, url);
					launched=true;
				}
				break;
			}
			case 2:{
				//京东
				if( isInstalled(context, jd)){ 
					// Only this branch appends "&se=1" before handing the url over with mode 2.
					final String strUrl=url+"&se=1";  
					JDAdBrowser.startDefault(context, strUrl, 2);
					launched=true;
				} 
				break;
			}
			case 3:{
				//默认浏览器
				openChromeApp(context, url);
				launched=true;
				break;
			}
			case 4:{
				//webview
				JDAdBrowser.startDefault(context, url,4);
				launched=true;
				break;
			}
			// Unknown codes behave like 4, so a stored order containing an unexpected number still
			// opens something.
			default:
				JDAdBrowser.startDefault(context, url,4);
				launched=true;
				break;
			}
			if(launched){
				break;
			}
		}
		
	}
	
	/**
	 * All entries or none: any NumberFormatException discards the partly filled array and returns
	 * null.
	 */
	private static int[] parseLaunchProperty(String[] str){
		int[] result=new int[str.length];
		try {
			for(int i=0;i<str.length;i++){
				result[i]=Integer.parseInt(str[i]);
			}
		} catch (NumberFormatException e) {
			return null;
		}
		return result;
	}
	
	/**
	 * Sends the url as a webview-open request through the given api; nothing reports back whether
	 * it was handled, so openApp counts it as launched.
	 */
	private static void openWeixin(IWXAPI api,final String url){
		if(api!=null&&!TextUtils.isEmpty(url)){
			OpenWebview.Req req=new OpenWebview.Req();
			req.url=url;  
			api.sendReq(req);
		}
	}
	
	
	public static void openJdApp(Context context,final String url){
		Uri uri = Uri.parse(url);  
		Intent intent = new Intent();
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
		// context.
		if(!(context instanceof Activity)){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
        intent.setData(uri);
        context.startActivity(intent);
	}
	
	public static void openChromeApp(Context context,final String url){
		 Intent intent= new Intent();
	        if(!(context instanceof Activity)){
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    	}
	        // ACTION_VIEW with the parsed URL lets the system choose the handler for its scheme.
	        intent.setAction(Intent.ACTION_VIEW);    
	        Uri content_url = Uri.parse(url);   
	        intent.setData(content_url);  
	        context.startActivity(intent);
	}
	
	public static boolean isInstalled(Context context, String pkgName) {
		if(!TextUtils.isEmpty(pkgName)){
			PackageInfo packageInfo;
			try {
				// A missing package surfaces as NameNotFoundException, so it and a null result
				// both mean not installed; an empty name also returns false.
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
	
	public static BitmapDrawable getBitmapDrawable(Context context,final String name){
		BitmapDrawable bitmapDrawable =null;
		if(context!=null&&  !TextUtils.isEmpty(name)){
			// Loads from the "/assets/" path on the classpath of the context's class rather than
			// through the AssetManager; the stream is closed only after the drawable has been
			// built from it.
			InputStream is=context.getClass().getResourceAsStream("/assets/"+name);
			bitmapDrawable= new BitmapDrawable(is); 
			if(is!=null){
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmapDrawable;
	}

	
	/**
	 * Returns the input unchanged when it is null or empty, and also if the encoding is rejected.
	 */
	public static String encodeUrl(String url){ 
		if(!TextUtils.isEmpty(url)){
			try {
				url=URLEncoder.encode(url,"utf-8");
			} catch ( UnsupportedEncodingException e) {
				e.printStackTrace();
			} 
		}
		return url;
	}
}
