package com.talrerio.stubs;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with the servers of com.talrerio.stubs.server loaded once for the whole
 * JVM rather than once per sandbox: they keep one state, and their ports are bound once, for
 * every test and the start alike.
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
}
