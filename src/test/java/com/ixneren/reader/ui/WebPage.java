package com.ixneren.reader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixneren.reader.ui.util.GlobalApp;
import com.ixneren.reader.ui.util.JsAndJava;
import com.ixneren.reader.ui.view.WebViewController;
import com.ixneren.readerapi.content.AccountService;
import com.ixneren.readerapi.content.AccountServiceTest;
import com.ixneren.readerapi.content.AccountUtils;
import com.ixneren.server.ContentServer;
import com.ixneren.singlebook.R;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowToast;

/** Base of the web screen tests: a server and a fresh login per test, pages fetched through the proxy as the WebView would, and their stub.* calls run on the bridge. */
abstract class WebPage {
	ContentServer server;
	GlobalApp app;

	@Before
	public void startServer() throws Exception {
		server = ContentServer.start();
		login();
		app = GlobalApp.getInstance();
	}

	@After
	public void stopServer() {
		server.stop();
		OpenHelperManager.releaseHelper();
	}

	/** The HTML the content server stand-in answers for url (through http.proxyHost). */
	static String fetch(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		assertEquals(url, 200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; ) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}

	/** Signs the app in afresh on this test's server: the account singleton outlives a test in the same JVM. */
	static void login() throws Exception {
		AccountUtils.Instance().setLogin(false);
		AccountUtils.Instance().setUid(-1);
		AccountService.Instance().logIn();
		await(() -> AccountUtils.Instance().isLogined());
	}

	static String title(String html) {
		return html.substring(html.indexOf("<title>") + 7, html.indexOf("</title>"));
	}

	static JsAndJava stub(WebView view) {
		return (JsAndJava) shadowOf(view).getJavascriptInterface("stub");
	}

	/** The web view of a web screen or dialog. */
	static WebView web(Object screen) {
		View controller = screen instanceof Activity ? ((Activity) screen).findViewById(R.id.web_view) : ((Dialog) screen).findViewById(R.id.web_view);
		return ((WebViewController) controller).getWebView();
	}

	/** The screen the app started last, which must be of the given class. */
	static Intent next(Class<?> screen) {
		idle();
		Intent intent = shadowOf(GlobalApp.getInstance()).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The text of the share the app handed to the system's share sheet. */
	static String shared(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
	}

	static String lastUrl(WebView view) {
		idle();
		return shadowOf(view).getLastLoadedUrl();
	}

	/** The page view was asked to load, as the WebView gets it: fetched, its start and title told to the app. */
	static String open(WebView view) throws Exception {
		String html = fetch(lastUrl(view));
		shadowOf(view).getWebViewClient().onPageStarted(view, lastUrl(view), null);
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, title(html));
		idle();
		return html;
	}

	/** Taps the page's link labelled label: the WebView asks the app's client to open its address. */
	static void tapLink(WebView view, String html, String label) throws Exception {
		Matcher m = Pattern.compile("<a href=\"([^\"]*)\">" + Pattern.quote(label) + "</a>").matcher(html);
		assertTrue(label + " not on the page", m.find());
		String url = new URL(new URL(lastUrl(view)), m.group(1).replace("&amp;", "&")).toString();
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
		idle();
	}

	/** Runs the page's first call of stub.fn with its arguments, as a tap on its button would. */
	static void click(Object stub, String html, String fn) throws Exception {
		Matcher m = Pattern.compile("stub\\." + fn + "\\((.*?)\\)(?=['\";}<])").matcher(html);
		assertTrue(fn + " not on the page", m.find());
		String[] args = new Gson().fromJson("[" + m.group(1) + "]", String[].class);
		for (Method method : stub.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(fn) && types.length == args.length && method.isAnnotationPresent(JavascriptInterface.class)) {
				Object[] values = new Object[args.length];
				for (int i = 0; i < args.length; i++) {
					values[i] = types[i] == int.class ? (Object) Integer.parseInt(args[i]) : args[i];
				}
				method.invoke(stub, values);
				idle();
				return;
			}
		}
		throw new AssertionError("no bridge method " + fn);
	}

	static String toast() {
		idle();
		return ShadowToast.getLatestToast() == null ? null : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work run, the clock going on with it, until done says so (10 s at most). */
	static void await(Callable<Boolean> done) throws Exception {
		AccountServiceTest.waitFor(done);
	}
}
