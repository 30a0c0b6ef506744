/*
 * Runs an in-app browser Activity that startDefault launches with a URL and an integer property.
 * onCreate builds a BrowserView, wires its WebView and title-bar buttons, and loads the URL. Every
 * link click reloads in the same WebView, except when property is 2 and the link contains neither
 * ccc host string: then buildJdUrl packs the link and chosen cookie values into an encoded URL for
 * CommonUtils.openJdApp, and the activity finishes. Back, forward and reload each have an active
 * and an inactive image, and only visibility decides which one shows.
 */
package com.jalrarel.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrarel.sdk.ui.BrowserView;
import com.jalrarel.sdk.util.CommonUtils;

import org.json.JSONObject;

public class JDAdBrowser extends Activity {

	private static final String URL_EXTRA = "URL_EXTRA";
	private static final String URL_TITLE = "URL_TITLE";
	private static final String PROPERTY = "property";

	private String mUrl;
	private String mTitle;
	private int mProperty = 4;

	private BrowserView mBrowserView;
	private WebView _webView;
	private TextView _titleView;
	private ImageView _previousBtn;
	private ImageView _previousBtnInactive;
	private ImageView _nextBtn;
	private ImageView _nextBtnInactive;
	private ImageView _updateBtn;
	private ImageView _updateBtnInactive;

	public static void startDefault(Context context, String url, int property) {
		if(context == null) return;
		Intent intent = new Intent();
		// Android needs FLAG_ACTIVITY_NEW_TASK to start an Activity from a context that is not
		// itself an Activity, such as an application context.
		if (!(context instanceof Activity)) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		intent.putExtra(URL_EXTRA, url);
		// onCreate reads PROPERTY back, where 4 is the default when the extra is absent.
		intent.putExtra(PROPERTY, property);
		intent.setClass(context, JDAdBrowser.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mUrl = intent.getStringExtra(URL_EXTRA);
		mTitle = intent.getStringExtra(URL_TITLE);
		mProperty = intent.getIntExtra(PROPERTY, 4);
		// finish() only schedules closing, so the rest of onCreate still runs.
		if (TextUtils.isEmpty(mUrl))
			finish();

		mBrowserView = new BrowserView(this);
		setContentView(mBrowserView);

		_titleView = mBrowserView.get_titleView();
		// startDefault never puts URL_TITLE, so on that path the bar stays empty until
		// onReceivedTitle supplies the page title.
		if (!TextUtils.isEmpty(mTitle))
			_titleView.setText(mTitle);

	    // Cookies must be accepted so that buildJdUrl can later read the cookies the loaded pages set.
	    final CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

		_webView = mBrowserView.getmWebView();
		WebSettings webSettings = _webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		_webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
			}

			public void onReceivedTitle(WebView view, String title) {
				if (_titleView != null)
					_titleView.setText(title);
			}
		});
		_webView.setWebViewClient(new WebViewClient() {

			// Every branch returns true, so the WebView never navigates by itself; loads go
			// through loadWebView, which also greys reload. Example: with property 2, a link
			// holding neither host string leaves the activity, while with property 4 every link
			// loads here.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.d("myTag", "myTag mProperty:" + mProperty);
				if(mProperty == 2) {
					if(TextUtils.isEmpty(url) || url.contains("ccc.x.jd.com") || url.contains("ccc-x.jd.com")) {
						loadWebView(url);
					} else {
                        url = buildJdUrl(url, cookieManager);
						CommonUtils.openJdApp(JDAdBrowser.this, url);
						finish();
						return true;
					}
				} else {
					loadWebView(url);
				}
				return true;
			}

			// History changes only once a page finishes, so back and forward are refreshed here,
			// and reload, greyed by loadWebView or a button, comes back.
			@Override
			public void onPageFinished(WebView view, String url) {
				updatePreviousNextState();
				EnableUpdateWebView(true);
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}

		});

		_previousBtn = mBrowserView.get_previousBtn();
		_previousBtnInactive = mBrowserView.get_previousBtnInactive();
		_previousBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_webView.goBack();
				// Reload stays greyed until onPageFinished fires for the page being moved to.
				EnableUpdateWebView(false);
			}
		});

		_nextBtn = mBrowserView.get_nextBtn();
		_nextBtnInactive = mBrowserView.get_nextBtnInactive();
		_nextBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_webView.goForward();
				EnableUpdateWebView(false);
			}
		});

		_updateBtn = mBrowserView.get_updateBtn();
		_updateBtnInactive = mBrowserView.get_updateBtnInactive();
		_updateBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				_webView.reload();
				EnableUpdateWebView(false);
			}
		});

		ImageView btnClose = mBrowserView.getmCloseBt();
		btnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		loadWebView(mUrl);
		// The WebView has no history yet, so both back and forward show their inactive images.
		updatePreviousNextState();
	}

	/**
	 * 更新状态
	 */
	private void updatePreviousNextState() {
		// Each active image is visible and enabled only when the WebView can move that way, and
		// its inactive twin shows otherwise, so exactly one of each pair is seen.
		_nextBtn.setVisibility(_webView.canGoForward() == true ? View.VISIBLE : View.INVISIBLE);
		_nextBtn.setEnabled(_webView.canGoForward());
		_nextBtnInactive.setVisibility(_webView.canGoForward() == true ? View.INVISIBLE : View.VISIBLE);

		_previousBtn.setVisibility(_webView.canGoBack() == true ? View.VISIBLE : View.INVISIBLE);
		_previousBtn.setEnabled(_webView.canGoBack());
		_previousBtnInactive.setVisibility(_webView.canGoBack() == true ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * Takes false while a load runs and true from onPageFinished, swapping the reload pair the
	 * same way.
	 */
	private void EnableUpdateWebView(boolean bEnable) {
		_updateBtn.setVisibility(bEnable == true ? View.VISIBLE : View.INVISIBLE);
		_updateBtn.setEnabled(bEnable);
		_updateBtnInactive.setVisibility(bEnable == true ? View.INVISIBLE : View.VISIBLE);
	}

	private void loadWebView(String url) {
		_webView.loadUrl(url);
		EnableUpdateWebView(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(URL_EXTRA, mUrl);
		outState.putString(URL_TITLE, mTitle);
	}

	/**
	 * Gets the cookie string CookieManager holds for the domain given to getCookie, splits it at
	 * ';' into pairs and at '=' into name and value, and copies values whose names contain jda,
	 * jdv, mt_xid, unpl or CCC_SE into a JSON object, with CCC_SE stored under SE.
	 */
	private String buildJdUrl(String url, CookieManager cookieManager) {
		String cookie = cookieManager.getCookie("jd.com");
		JSONObject obj = new JSONObject();
		String se = null;
		if(!TextUtils.isEmpty(cookie)) {
            try {
                String[] cArr = cookie.split(";");
                if (cArr != null && cArr.length > 0) {
                    for (String c : cArr) {
                        // A pair without '=' gives one element and is skipped; "x=a=b" keeps only
                        // "a". A leading space stays in the name, which contains() still matches.
                        String[] cc = c.split("=");
                        if(cc == null || cc.length <= 1) {
                            continue;
                        }
                        // Substring matching lets a name such as "__jda" match too; a later
                        // matching pair replaces the earlier value in obj.
                        if(cc[0].contains("jda")) {
                            obj.put("jda", cc[1]);
                        } else if(cc[0].contains("jdv")) {
                            obj.put("jdv", cc[1]);
                        } else if(cc[0].contains("mt_xid")) {
                            obj.put("mt_xid", cc[1]);
                        } else if(cc[0].contains("unpl")) {
                            obj.put("unpl", cc[1]);
                        } else if(cc[0].contains("CCC_SE")) {
                            obj.put("SE", cc[1]);
                            // SE is also kept as a raw JSON fragment so it can be added at the top
                            // level of param, beside m_param.
                            se = "\"SE\":\"" + cc[1] + "\"";
                        }
                    }
                }
            } catch(Exception e) {
                // A parse failure keeps whatever obj already holds, and the URL is still built.
                e.printStackTrace();
            }
        }
		String param = null;
		if(!TextUtils.isEmpty(se)) {
			// Example: cookie "jda=a; CCC_SE=b" gives se "SE":"b", so the link is followed by
			// ","m_param": then an object with jda and SE, then ,"SE":"b" and a closing brace.
			param = CommonUtils.default_params + url + "\"," +
				"\"m_param\":" + obj.toString() + "," + se + "}";
		} else {
			param = CommonUtils.default_params + url + "\"," +
				"\"m_param\":" + obj.toString() + "}";
		}
		// The whole param string is encoded by CommonUtils.encodeUrl and appended to default_url.
		return CommonUtils.default_url + CommonUtils.encodeUrl(param);
	}

}
