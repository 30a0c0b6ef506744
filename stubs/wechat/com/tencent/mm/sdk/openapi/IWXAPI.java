// Stand-in for the WeChat SDK's IWXAPI (no registry serves that SDK): only the members the SDK calls.
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbiz.OpenWebview;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(OpenWebview.Req req);
}
