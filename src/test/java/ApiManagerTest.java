/*
 * Drives ApiManager as a host app would: each test serves a config JSON from a local HTTP server
 * that the JVM's proxy settings put in front of AdConfig's URL. It registers an app id, waits for
 * the background fetch to land in the PRE_CONTROL preferences, then opens a link and checks which
 * Intent Robolectric recorded. The before and after methods must bracket every test, because the
 * proxy properties are JVM-wide and would otherwise send later HTTP traffic to a stopped port.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.jalrarel.sdk.ApiManager;
import com.jalrarel.sdk.util.AdConfig;
import com.jalrarel.sdk.util.CommonUtils;
import com.jalrarel.sdk.util.LoginService;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Registering and opening a link as a host app does, with the config-server stand-in behind AdConfig's URL. */
@RunWith(RobolectricTestRunner.class)
public class ApiManagerTest {
	private static final String URL = "https://ccc-x.jd.com/dsp/nc?ext=1";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Application app = RuntimeEnvironment.getApplication();
	private HttpServer server;

	@Before
	public void startConfigServer() throws Exception {
		File config = folder.newFile("config.json");
		// There are two entries: app1 has its own launch order and a configTime of 7200000 ms,
		// which is two hours. The default entry is what the second test expects for an app id that
		// the file does not list.
		Files.write(config.toPath(), ("{\"app1\":{\"launchProperty\":[3,1],\"configTime\":7200000},"
				+ "\"default\":{\"launchProperty\":[1,4],\"configTime\":3600000}}").getBytes(StandardCharsets.UTF_8));
		// Port 0 lets the server take a free port, which is read back below for the proxy
		// property.
		server = ConfigServer.start(config.toPath(), 0);
		// From here on, every http: connection opened through java.net in this JVM goes to the
		// local server, with the full URL in its request line.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopConfigServer() {
		// Cleared so that later tests in the same JVM are not proxied to the stopped port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	/** Waits for the background fetch, whose last write is configTime. */
	private void awaitFetch() throws InterruptedException {
		SharedPreferences prefs = app.getSharedPreferences(LoginService.PRE_CONTROL, Context.MODE_PRIVATE);
		// Polls at most 200 times at 25 ms, about five seconds in all; if the key never appears it
		// returns anyway and the asserts that follow fail instead.
		for (int i = 0; i < 200 && !prefs.contains(LoginService.ConfigTime); i++) {
			Thread.sleep(25);
		}
	}

	@Test
	public void registerFetchesTheOrderThatOpenUrlWalks() throws Exception {
		LoginService store = LoginService.getInstance();
		ApiManager.getInstance().registerApp(app, "app1", false);
		// registerApp must keep the very Application it was given.
		assertSame(app, ApiManager.getInstance().getContext());
		awaitFetch();
		// The JSON array [3,1] is expected back as the string 3;1.
		assertEquals("3;1", store.getString(app, LoginService.LaunchProperty));
		assertEquals(7200000L, store.getLong(app, LoginService.ConfigTime));
		// CURRENT_CONFIG_TIME records when the fetch happened, so it must lie within a minute of
		// now.
		assertTrue(System.currentTimeMillis() - store.getLong(app, LoginService.CURRENT_CONFIG_TIME) < 60000);
		// No other fetch within configTime of this one.
		assertFalse(AdConfig.isRefresh(app));
		// Moving the last fetch back by CONFIG_TIME plus one second makes the next refresh due.
		store.putLong(app, LoginService.CURRENT_CONFIG_TIME, System.currentTimeMillis() - AdConfig.CONFIG_TIME - 1000);
		assertTrue(AdConfig.isRefresh(app));

		// Order 3;1 puts the plain VIEW Intent first, so no package is set and any browser may
		// take the URL.
		ApiManager.getInstance().openUrl(app, URL);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertNull(intent.getPackage());
		assertEquals(URL, intent.getDataString());
	}

	@Test
	public void anAppIdMissingFromTheConfigTakesDefaultAndWeChatGetsTheUrl() throws Exception {
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = CommonUtils.weixin;
		shadowOf(app.getPackageManager()).installPackage(weChat);
		// The app id other is absent from the served JSON, so the default order 1;4 is expected; 1
		// reaches WeChat because it is installed above.
		ApiManager.getInstance().registerApp(app, "other", false);
		awaitFetch();
		assertEquals("1;4", LoginService.getInstance().getString(app, LoginService.LaunchProperty));

		ApiManager.getInstance().openUrl(app, URL);
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonUtils.weixin, intent.getPackage());
		assertEquals(URL, intent.getDataString());
		// The WeChat factory used here copies the id passed to registerApp into this extra, so
		// this shows openUrl registered the host's app id first.
		assertEquals("other", intent.getStringExtra(WXAPIFactory.EXTRA_APP_ID));
	}
}
