// Stand-in for the WeChat SDK's OpenWebview (no registry serves that SDK): only the members the SDK calls.
package com.tencent.mm.sdk.modelbiz;

public class OpenWebview {

	/** Asks the WeChat app to open url in its own web view. */
	public static class Req {
		public String url;
	}
}
