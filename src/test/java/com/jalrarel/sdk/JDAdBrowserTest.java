/*
 * Checks the in-app browser screen JDAdBrowser and its BrowserView under Robolectric. A helper
 * starts the screen through startDefault with a URL and a property, then the tests drive the
 * WebView's clients by hand, because Robolectric's WebView loads no pages. The tests read back
 * loads, history calls, button visibility and the activities the screen started. With property 4
 * every link stays in the WebView, while property 2 keeps only ad-host links and turns other links
 * into a deep link that carries the page's cookies.
 */
package com.jalrarel.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalrarel.sdk.ui.BrowserView;

import java.net.URLDecoder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class JDAdBrowserTest {
	private static final String AD_URL = "https://ccc-x.jd.com/dsp/nc?ext=1";
	private static final String ITEM_URL = "https://item.jd.com/100.html";
	/**
	 * This is the prefix of the deep link; followItemLink parses what follows it as URL-encoded
	 * JSON.
	 */
	private static final String DEEP_LINK = "openapp.jdmobile://virtual?params=";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void clearCookies() {
		// Clears cookies so that each test's deep link carries only the cookies that test set.
		CookieManager.getInstance().removeAllCookies(null);
	}

	/** Starts the screen as Android does; it must be declared in the manifest. */
	private JDAdBrowser start(String url, int property) {
		// With checkActivities on, startActivity fails when the activity is not in the manifest;
		// it is turned off again so the screen's own later starts, such as the unresolvable deep
		// link, are only recorded.
		shadowOf(app).checkActivities(true);
		JDAdBrowser.startDefault(app, url, property);
		shadowOf(app).checkActivities(false);
		// Builds the screen from the recorded Intent and runs it through create, start and resume,
		// so onCreate sees the same extras that startDefault put in.
		return Robolectric.buildActivity(JDAdBrowser.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	private static BrowserView viewOf(JDAdBrowser browser) {
		// The BrowserView must be the first child of the content frame, that is, set directly as
		// the content view.
		return (BrowserView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static void assertShown(ImageView shown, ImageView hidden) {
		assertEquals(View.VISIBLE, shown.getVisibility());
		assertEquals(View.INVISIBLE, hidden.getVisibility());
	}

	/** Follows a link off the ad hosts and gives the JSON of the deep link that the browser started. */
	private static JSONObject followItemLink(JDAdBrowser browser) throws Exception {
		WebView web = viewOf(browser).getmWebView();
		// A return of true means the browser dealt with the link itself instead of letting the
		// WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, ITEM_URL));
		String link = shadowOf(browser).getNextStartedActivity().getDataString();
		assertTrue(link, link.startsWith(DEEP_LINK));
		// The text after the prefix is URL-decoded as a whole before it is parsed as JSON.
		return new JSONObject(URLDecoder.decode(link.substring(DEEP_LINK.length()), "UTF-8"));
	}

	@Test
	public void screenLoadsTheUrlAndItsControlsWork() {
		JDAdBrowser browser = start(AD_URL, 4);
		BrowserView view = viewOf(browser);
		WebView web = view.getmWebView();
		ShadowWebView shadowWeb = shadowOf(web);
		WebViewClient client = shadowWeb.getWebViewClient();
		// onCreate must load the given URL unchanged.
		assertEquals(AD_URL, shadowWeb.getLastLoadedUrl());
		for (ImageView image : new ImageView[] { view.get_previousBtn(), view.get_previousBtnInactive(), view.get_nextBtn(),
				view.get_nextBtnInactive(), view.get_updateBtn(), view.get_updateBtnInactive(), view.getmCloseBt() }) {
			// Each control must carry a BitmapDrawable background with a bitmap; any other
			// drawable type fails the cast.
			assertNotNull(((BitmapDrawable) image.getBackground()).getBitmap());
		}
		// While the first page loads there is no history and refresh is off.
		assertShown(view.get_previousBtnInactive(), view.get_previousBtn());
		assertShown(view.get_nextBtnInactive(), view.get_nextBtn());
		assertShown(view.get_updateBtnInactive(), view.get_updateBtn());

		shadowWeb.getWebChromeClient().onReceivedTitle(web, "Coupon");
		assertEquals("Coupon", view.get_titleView().getText().toString());

		// Robolectric keeps history only through these pushes; with two entries and the second
		// current, back is possible and forward is not, and onPageFinished is what refreshes the
		// buttons.
		shadowWeb.pushEntryToHistory(AD_URL);
		shadowWeb.pushEntryToHistory(ITEM_URL);
		client.onPageFinished(web, ITEM_URL);
		assertShown(view.get_previousBtn(), view.get_previousBtnInactive());
		assertShown(view.get_nextBtnInactive(), view.get_nextBtn());
		assertShown(view.get_updateBtn(), view.get_updateBtnInactive());

		view.get_previousBtn().performClick();
		assertEquals(1, shadowWeb.getGoBackInvocations());
		// Going back turns refresh off again until the next page finishes, as during the first
		// load.
		assertShown(view.get_updateBtnInactive(), view.get_updateBtn());
		client.onPageFinished(web, AD_URL);
		// Back on the first entry, canGoBack is false and canGoForward is true, so previous is
		// inactive and next is active.
		assertShown(view.get_previousBtnInactive(), view.get_previousBtn());
		assertShown(view.get_nextBtn(), view.get_nextBtnInactive());

		view.get_nextBtn().performClick();
		assertEquals(1, shadowWeb.getGoForwardInvocations());
		view.get_updateBtn().performClick();
		assertEquals(1, shadowWeb.getReloadInvocations());

		assertFalse(browser.isFinishing());
		view.getmCloseBt().performClick();
		// The close button must finish the activity, not only hide the view.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void anEmptyUrlFinishesTheScreen() {
		// An empty URL makes the screen finish during setup, with nothing loaded.
		assertTrue(start("", 4).isFinishing());
	}

	@Test
	public void property2HandsLinksOffTheAdHostsToTheShoppingApp() throws Exception {
		CookieManager cookies = CookieManager.getInstance();
		// The deep link must carry all five of these values; CCC_SE is expected under the key SE,
		// both inside m_param and at the top level.
		for (String cookie : new String[] { "__jda=1.2.3", "__jdv=v1", "mt_xid=x1", "unpl=u1", "CCC_SE=s1" }) {
			cookies.setCookie("https://jd.com", cookie);
		}
		JDAdBrowser browser = start(AD_URL, 2);
		JSONObject params = followItemLink(browser);
		assertEquals(ITEM_URL, params.getString("url"));
		JSONObject mParam = params.getJSONObject("m_param");
		assertEquals("1.2.3", mParam.getString("jda"));
		assertEquals("v1", mParam.getString("jdv"));
		assertEquals("x1", mParam.getString("mt_xid"));
		assertEquals("u1", mParam.getString("unpl"));
		assertEquals("s1", mParam.getString("SE"));
		assertEquals("s1", params.getString("SE"));
		// After handing the link off, the screen finishes itself.
		assertTrue(browser.isFinishing());
	}

	@Test
	public void withoutCccSeTheDeepLinkHasNoSe() throws Exception {
		CookieManager.getInstance().setCookie("https://jd.com", "unpl=u1");
		JSONObject params = followItemLink(start(AD_URL, 2));
		assertEquals("u1", params.getJSONObject("m_param").getString("unpl"));
		// With no CCC_SE cookie, SE is left out at both levels rather than set to an empty value.
		assertFalse(params.has("SE"));
		assertFalse(params.getJSONObject("m_param").has("SE"));
	}

	@Test
	public void adHostLinksAndEveryLinkWithProperty4StayInTheWebView() {
		String adLink = "https://ccc-x.jd.com/dsp/click?id=2";
		for (int property : new int[] { 2, 4 }) {
			// For property 2 the link stays on the ad host, while for property 4 even the item
			// link is kept; in both cases it must load in this WebView, start nothing and leave
			// the screen open.
			String link = property == 2 ? adLink : ITEM_URL;
			JDAdBrowser browser = start(AD_URL, property);
			WebView web = viewOf(browser).getmWebView();
			// shouldOverrideUrlLoading still returns true, because the browser loads the link
			// itself through loadUrl, which the next line checks.
			assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
			assertEquals(link, shadowOf(web).getLastLoadedUrl());
			assertNull(shadowOf(browser).getNextStartedActivity());
			assertFalse(browser.isFinishing());
		}
	}
}
