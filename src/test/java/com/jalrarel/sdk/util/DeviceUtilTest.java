/*
 * Checks DeviceUtil's readers against values set through Robolectric: installed packages,
 * telephony ids that depend on the phone-state permission, the secure Android id, Build fields and
 * display densities. Each value is set on the shadow first and then expected back unchanged from
 * DeviceUtil.
 */
package com.jalrarel.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

	@Test
	public void readsTheDevice() {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = new PackageInfo();
		info.packageName = CommonUtils.jd;
		shadowOf(app.getPackageManager()).installPackage(info);
		assertTrue(DeviceUtil.isInstalled(app, CommonUtils.jd));
		// WeChat is never installed in this test, so it must read as absent.
		assertFalse(DeviceUtil.isInstalled(app, CommonUtils.weixin));

		ShadowTelephonyManager telephony = shadowOf(app.getSystemService(TelephonyManager.class));
		telephony.setDeviceId("356938035643809");
		telephony.setSubscriberId("460001234567890");
		// Without the permission, Robolectric's telephony shadow throws SecurityException when the
		// ids are read, so DeviceUtil must turn that into an empty string for both.
		telephony.setReadPhoneStatePermission(false);
		assertEquals("", DeviceUtil.getIMEI(app));
		assertEquals("", DeviceUtil.getIMSI(app));
		telephony.setReadPhoneStatePermission(true);
		assertEquals("356938035643809", DeviceUtil.getIMEI(app));
		assertEquals("460001234567890", DeviceUtil.getIMSI(app));

		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", DeviceUtil.getAndroidId(app));
		// The OS version, brand and model must match Build exactly, whatever values Robolectric
		// reports.
		assertEquals(Build.VERSION.RELEASE, DeviceUtil.getOsVersion(app));
		assertEquals(Build.BRAND, DeviceUtil.getDeviceBrand(app));
		assertEquals(Build.MODEL, DeviceUtil.getDeviceModel(app));

		DisplayMetrics real = new DisplayMetrics();
		app.getSystemService(WindowManager.class).getDefaultDisplay().getMetrics(real);
		// Real density comes from the default display's metrics and current density from the
		// resources' metrics; a delta of 0 demands exact equality.
		assertEquals(real.density, DeviceUtil.getRealDensity(app), 0f);
		assertEquals(app.getResources().getDisplayMetrics().density, DeviceUtil.getCurrentDensity(app), 0f);
	}
}
