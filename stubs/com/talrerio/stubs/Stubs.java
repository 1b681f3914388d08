package com.talrerio.stubs;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.pm.IPackageManager;
import android.content.pm.PackageManager;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.MediaStore;

import java.io.IOException;

import com.talrerio.stubs.server.HttpStub;
import com.talrerio.stubs.server.SyncServerStub;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Starts the stand-ins for the app's start and for the tests (host side only, never in the app):
 * the HTTP/HTTPS servers once per JVM, and for each Robolectric application the phone's
 * content providers and the ActivityGroup patch.
 */
public class Stubs {
	private static Application prepared;
	private static final List<StubProvider> providers = new ArrayList<StubProvider>();

	public static synchronized void start() {
		try {
			HttpStub.start();
		} catch (IOException e) {
			throw new RuntimeException("HTTP stand-in did not start", e);
		}
		try {
			SyncServerStub.shared();
		} catch (IOException e) {
			throw new RuntimeException("sync stand-in did not start", e);
		}

		Application app = RuntimeEnvironment.getApplication();
		if (app == prepared)
			return;
		prepared = app;
		resetSingletons();
		for (StubProvider p : providers)
			p.shutdown();
		providers.clear();
		providers.add(Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY));
		TelephonyStub telephony = Robolectric.setupContentProvider(TelephonyStub.class, "sms");
		ShadowContentResolver.registerProviderInternal("mms", telephony);
		ShadowContentResolver.registerProviderInternal("mms-sms", telephony);
		providers.add(telephony);
		providers.add(Robolectric.setupContentProvider(CallLogStub.class, CallLog.AUTHORITY));
		providers.add(Robolectric.setupContentProvider(MediaStub.class, MediaStore.AUTHORITY));
		patchActivityGroup(app);
	}

	/**
	 * The app's singletons that keep the Context (and database) they were first made with: each
	 * test's application is a new process to the app, so they start empty again.
	 */
	private static final String[][] SINGLETONS = {
			{ "com.talrerio.activities.DumpContactObserver", "dumpContactObserver", "pause" },
			{ "com.talrerio.activities.AsyncSyncThread", "instance" },
			{ "TalreRio.SyncCore.SyncManager.SyncProcessThread", "syncProcessThread" },
			{ "TalreRio.Util.Log", "out" },
			{ "com.telvatix.util.DbHelper", "fzDatabase", "dbhelper" },
			{ "com.telvatix.util.FezoDbHelper", "dbhelper" },
			{ "com.telvatix.config.SystemConfig", "systemconfig" },
			{ "com.telvatix.config.ContactSourceConfig", "sourceconfig" },
			{ "com.telvatix.config.SmsSourceConfig", "sourceconfig" },
			{ "com.telvatix.config.CallLogSourceConfig", "sourceconfig" },
			{ "com.telvatix.config.PhotoSourceConfig", "sourceconfig" },
			{ "com.telvatix.config.RegSourceConfig", "sourceconfig" },
			{ "com.telvatix.syncsource.SysListener", "syslistener" },
			{ "com.telvatix.syncsource.ContactSyncListener", "contactlistener" },
			{ "com.telvatix.syncsource.SmsSyncListener", "smslistener" },
			{ "com.telvatix.syncsource.CallLogSyncListener", "callLogListener" },
			{ "com.telvatix.syncsource.PhotoSyncListener", "photolistener" },
			{ "com.telvatix.syncsource.RegisterSyncListener", "registerlistener" } };

	private static void resetSingletons() {
		try {
			for (String[] s : SINGLETONS) {
				Class<?> c = Class.forName(s[0]);
				for (int i = 1; i < s.length; i++) {
					Field f = c.getDeclaredField(s[i]);
					f.setAccessible(true);
					f.set(null, f.getType() == boolean.class ? Boolean.FALSE : null);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** The TCP sync stand-in at sync.service.example:10000. */
	public static SyncServerStub sync() {
		try {
			return SyncServerStub.shared();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Lets LocalActivityManager (ActivityGroup, the tab host) launch activities under Robolectric
	 * on sdk 35: ActivityThread gets a system context, and the package manager answers
	 * getSdkSandboxPackageName, which Robolectric's IPackageManager proxy does not.
	 */
	public static void patchActivityGroup(Application app) {
		try {
			Context base = app.getBaseContext();
			Field systemContext = ActivityThread.class.getDeclaredField("mSystemContext");
			systemContext.setAccessible(true);
			systemContext.set(ActivityThread.currentActivityThread(), base);
			PackageManager pm = base.getPackageManager();
			Field field = pm.getClass().getDeclaredField("mPM");
			field.setAccessible(true);
			final Object old = field.get(pm);
			field.set(pm, Proxy.newProxyInstance(IPackageManager.class.getClassLoader(), new Class<?>[] { IPackageManager.class },
					(proxy, method, args) -> {
						if (method.getName().equals("getSdkSandboxPackageName"))
							return "com.android.sdksandbox";
						try {
							return method.invoke(old, args);
						} catch (InvocationTargetException e) {
							throw e.getCause();
						}
					}));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException("ActivityGroup patch failed", e);
		}
	}
}
