// Stand-in for the WeChat SDK's WXAPIFactory (no registry serves that SDK). The WeChat app is another
// program: sendReq hands the request's url to it (package com.tencent.mm) as an activity Intent.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tencent.mm.sdk.modelbiz.OpenWebview;

public class WXAPIFactory {

	/** Extra of the handed-over Intent that names the app id given to registerApp, if any. */
	public static final String EXTRA_APP_ID = "appId";

	private WXAPIFactory() {}

	/**
	 * Only context is used here; appId and checkSignature are ignored, whereas the WeChat SDK
	 * checks the WeChat app's signature when checkSignature is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			public boolean registerApp(String appId) {
				registeredAppId = appId;
				return true;
			}

			public boolean sendReq(OpenWebview.Req req) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(req.url));
				intent.setPackage("com.tencent.mm");
				intent.putExtra(EXTRA_APP_ID, registeredAppId);
				if (!(context instanceof Activity)) {
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(intent);
				return true;
			}
		};
	}
}
