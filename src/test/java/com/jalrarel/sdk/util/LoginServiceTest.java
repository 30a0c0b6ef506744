/*
 * Checks LoginService as a typed key-value store over the PRE_CONTROL SharedPreferences file.
 * Values put through it must read back through its getters or straight from that file, and absent
 * keys must give fixed defaults.
 */
package com.jalrarel.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final LoginService store = LoginService.getInstance();

	@Test
	public void valuesPutAreReadBackFromPreControl() {
		Set<String> hosts = new HashSet<String>(Arrays.asList("ccc.x.jd.com", "ccc-x.jd.com"));
		store.putLong(app, "long", 42L);
		store.putInt(app, "int", 7);
		store.putBoolean(app, "boolean", true);
		store.putString(app, "string", "2;3");
		store.putSetValue(app, "set", hosts);

		assertEquals(42L, store.getLong(app, "long"));
		assertTrue(store.getBoolean(app, "boolean"));
		assertEquals("2;3", store.getString(app, "string"));
		SharedPreferences prefs = app.getSharedPreferences(LoginService.PRE_CONTROL, Context.MODE_PRIVATE);
		// The int and set values are read from the file directly, which also proves the store
		// writes to the PRE_CONTROL file.
		assertEquals(7, prefs.getInt("int", 0));
		assertEquals(hosts, prefs.getStringSet("set", null));
	}

	@Test
	public void absentKeysGiveTheirDefaults() {
		// An absent long reads as 6 * 60 * 60 * 1000 = 21600000, six hours in milliseconds, not 0;
		// an absent string gives an empty string and an absent boolean gives false.
		assertEquals(6 * 60 * 60 * 1000L, store.getLong(app, "absent"));
		assertEquals("", store.getString(app, "absent"));
		assertFalse(store.getBoolean(app, "absent"));
	}
}
