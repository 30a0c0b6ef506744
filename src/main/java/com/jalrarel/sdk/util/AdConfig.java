/*
 * Fetches a remote JSON configuration for an ad key on a background thread and stores its refresh
 * interval, launch order and fetch time through LoginService preferences. getConfig first asks
 * isRefresh whether the stored fetch time plus the stored interval has passed, and only then
 * starts the request. From the response it uses the section named by the key, otherwise the
 * "default" section. The launchProperty array is joined with semicolons so CommonUtils.openApp can
 * split it later. Fetch time and interval are written only after a section is parsed, so a failure
 * keeps the old schedule and the next call tries again.
 */
package com.jalrarel.sdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdConfig {
	/**
	 * Six hours in milliseconds (6*60*60*1000 = 21,600,000); LoginService.getLong returns it for
	 * any missing key, so it is also the interval used before the first fetch.
	 */
	public static final long CONFIG_TIME=6*60*60*1000;
	private static final String configUrl="http://config.example/app/config?os=android&key=";
	
	private AdConfig(){}
 
	public static final void getConfig(final Context context,final String adKey){
		// The context check comes first because isRefresh reads preferences through it; a fresh
		// configuration skips the request entirely.
		if(context==null ||!isRefresh(context)){
			return;
		}
		if(TextUtils.isEmpty(adKey)){
			return ;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn=null;
				try { 
					// The key is appended to the query string as given, without encoding.
					URL url=new URL(configUrl+adKey);
					conn=(HttpURLConnection)url.openConnection();
			        InputStream input=conn.getInputStream(); 
			        BufferedReader reader=new BufferedReader(new InputStreamReader(input));
			        String line=null;
			        StringBuffer sb=new StringBuffer();
			        while((line=reader.readLine())!=null ){
			        	sb.append(line);
			        }
			        JSONObject obj=new JSONObject(sb.toString());
			        Log.d("myTag", "myTag config json : "+obj.toString());
			        JSONObject json=null;
			        // A section named exactly after the key wins over the shared "default"
			        // section; with neither present nothing is stored and the old schedule stays.
			        if(obj.has(adKey)){
			        	 json=obj.optJSONObject(adKey);
			        }else{
			        	json=obj.optJSONObject("default");
			        }
			        if(json==null){
			        	return;
			        }
			         
			        // optLong yields 0 when configTime is absent, and an interval of 0 makes every
			        // later isRefresh call true.
			        long configTime=json.optLong("configTime");
			        JSONArray arr=json.optJSONArray("launchProperty");
			        if(arr!=null && arr.length()>0){
			        	StringBuffer str=new StringBuffer();
			        	// Joins the entries with ';' and no trailing separator, e.g. [2,1,3]
			        	// becomes "2;1;3", the form openApp splits.
			        	for(int i=0;i<arr.length();i++){
			        		if(i!=arr.length()-1){
			        			str.append(arr.getString(i)+";");
			        		}else{
			        			str.append(arr.getString(i));
			        		} 
			        	} 
			            LoginService.getInstance().putString(context, LoginService.LaunchProperty, str.toString());
			        }
			        // Reached only after a section was parsed, so a network or JSON failure leaves
			        // the old time and the next getConfig call retries.
			        LoginService.getInstance().setConfigCurrentTime(context);
			        LoginService.getInstance().putLong(context, LoginService.ConfigTime, configTime);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					if(conn!=null){
						conn.disconnect();
					}
				}
			}
		}).start();
		
	}  
	
	public static boolean isRefresh(Context context){ 
		// True once the current time exceeds last fetch time plus interval; both reads default to
		// CONFIG_TIME when unset, so before any fetch the sum is 43,200,000 ms and any real clock
		// value passes.
		return System.currentTimeMillis()-(LoginService.getInstance().getLong(context, LoginService.CURRENT_CONFIG_TIME)+LoginService.getInstance().getLong(context, LoginService.ConfigTime))>0;
	}
}
