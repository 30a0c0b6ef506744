/*
 * Checks the launch order that CommonUtils.openApp walks. A semicolon-separated order stored under
 * LaunchProperty is read number by number, and the first target that is available starts an
 * activity. From the cases in these tests, 1 is WeChat, 2 is the shopping app, 3 is a plain VIEW
 * Intent, and any other number is the in-app browser with property 4.
 */
package com.jalrarel.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.jalrarel.sdk.JDAdBrowser;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launch order that openUrl walks. */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {
	private static final String URL = "https://ccc-x.jd.com/dsp/nc?ext=1";

	private final Application app = RuntimeEnvironment.getApplication();
	private final IWXAPI api = WXAPIFactory.createWXAPI(app, "app1", true);

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	private Intent open(String storedOrder) {
		// Writing the order straight into the store skips the fetch, so each test chooses its own
		// order.
		LoginService.getInstance().putString(app, LoginService.LaunchProperty, storedOrder);
		CommonUtils.openApp(app, api, URL);
		return shadowOf(app).getNextStartedActivity();
	}

	private static void assertInAppBrowser(Intent intent, String url, int property) {
		assertEquals(JDAdBrowser.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getStringExtra("URL_EXTRA"));
		assertEquals(property, intent.getIntExtra("property", 0));
	}

	@Test
	public void theShoppingAppWithoutWeChatGetsTheInAppBrowserWithProperty2() {
		install(CommonUtils.jd);
		// With an empty order and only the shopping app installed, the expected result is the
		// in-app browser with property 2 and &se=1 appended to the URL.
		assertInAppBrowser(open(""), URL + "&se=1", 2);
	}

	@Test
	public void aStoredOrderIsWalkedInItsOwnOrder() {
		install(CommonUtils.weixin);
		// Because 3 comes before 4, the plain VIEW Intent wins even though WeChat is installed.
		Intent intent = open("3;4");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertNull(intent.getPackage());
		assertEquals(URL, intent.getDataString());
	}

	@Test
	public void anOrderThatDoesNotParseFallsBackToWeChatFirst() {
		install(CommonUtils.weixin);
		// The item x does not parse, so the whole stored order is dropped, not only that item, and
		// WeChat comes first again.
		Intent intent = open("x;3");
		assertEquals(CommonUtils.weixin, intent.getPackage());
		assertEquals(URL, intent.getDataString());
	}

	@Test
	public void missingAppsAreSkippedAndAnyOtherNumberGetsProperty4() {
		// Neither app is installed, so 1 and 2 are skipped and 9 ends on the in-app browser with
		// the URL unchanged.
		assertInAppBrowser(open("1;2;9"), URL, 4);
	}

	@Test
	public void anEmptyUrlStartsNothing() {
		install(CommonUtils.weixin);
		// An empty URL must start nothing, even with WeChat installed.
		CommonUtils.openApp(app, api, "");
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
