package com.talrerio.stubs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the servers of com.talrerio.stubs.server loaded once for the whole
 * JVM rather than once per sandbox: they keep one state, and their ports are bound once, for
 * every test and the start alike. A test ends as a process does: its app threads end first,
 * while its application and providers still stand.
 */
public class StubRunner extends RobolectricTestRunner {

	public StubRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("com.talrerio.stubs.server.").build();
	}

	@Override
	protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
		// a thread left running would meet the torn-down application (and die, leaving the sync
		// engine's thread singleton dead) or load its preferences into the next test's application
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey() != Thread.currentThread() && !t.getKey().getName().equals("asyncImageLoader")
					&& runsAppCode(t.getKey(), t.getValue()))
				try {
					t.getKey().join(30000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
		super.afterTest(method, bootstrappedMethod);
	}

	private static final String[] APP_PACKAGES = { "TalreRio.", "com.talrerio.activities.", "com.talrerio.android.",
			"com.talrerio.weather.", "com.telvatix.", "com.lanneren.", "com.software." };

	private static boolean runsAppCode(Thread t, StackTraceElement[] stack) {
		List<String> names = new ArrayList<String>();
		names.add(t.getClass().getName());
		for (StackTraceElement e : stack)
			names.add(e.getClassName());
		for (String name : names)
			for (String p : APP_PACKAGES)
				if (name.startsWith(p))
					return true;
		return false;
	}
}
