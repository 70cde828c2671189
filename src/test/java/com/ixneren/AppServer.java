package com.ixneren;

import com.ixneren.server.ContentServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the tests that start the app: the content server stand-in from before Robolectric creates the application, whose start-up jobs call it; services bind for real. */
public abstract class AppServer {
	protected static ContentServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Set before any test of the class and cleared in stopServer, so later test classes do not
		// inherit it.
		System.setProperty("robolectric.bindRealServices", "true");
		server = ContentServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
		System.clearProperty("robolectric.bindRealServices");
	}
}
