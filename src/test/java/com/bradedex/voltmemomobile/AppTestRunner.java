package com.bradedex.voltmemomobile;

import java.io.File;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Runs the tests (and the start) under Robolectric with httpclient's own org.apache.http classes in
 * place of the few old ones android-all carries, and the stand-in server on port 80 of this machine
 * (the hosts file given to the JVM points the app's server names at it).
 */
public class AppTestRunner extends RobolectricTestRunner {
	private static boolean serverStarted = false;

	public AppTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
		synchronized (AppTestRunner.class) {
			if (!serverStarted) {
				try {
					server.StandInServer.start(80, new File("stubs/server/data"));
				} catch (Exception e) {
					throw new InitializationError(e);
				}
				serverStarted = true;
			}
		}
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http")
				.doNotAcquireClass("org.apache.http.params.HttpParams")
				.doNotAcquirePackage("server").build();
	}
}
