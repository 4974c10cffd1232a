/*
 * Tests the web-page activities that share one base. Each activity fetches its link off the main
 * thread, loads it into its WebView, reports the load to LinkServer, and steps back through the
 * WebView history before finishing. When there is no network or the server status is not one, a
 * toast is shown and nothing loads. The static helpers waitFor, toastText and noNetwork are also
 * imported by NewsActivityTest.
 */
package com.evvivex.elnevex.h5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.function.BooleanSupplier;

import stubs.HostStubs;
import stubs.LinkServer;

@RunWith(RobolectricTestRunner.class)
public class HtmlBaseActivityTest {

	@Before
	public void setUp() {
		HostStubs.register();
	}

	/** Runs the main looper until done holds (the pages ask the server on their own threads). */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls up to 1000 times with 10 ms sleeps, about ten seconds in all. The final assert
		// makes a condition that never holds fail the test instead of leaving it hanging.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static String toastText() {
		// Reads the text from the toast's custom view; the result is null when no toast has been
		// shown yet.
		Toast toast = ShadowToast.getLatestToast();
		return toast == null ? null
				: ((TextView) toast.getView().findViewById(R.id.toast_textview)).getText().toString();
	}

	static void noNetwork() {
		// With no active network info, the activities see no connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	private static ShadowWebView web(Activity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wv));
	}

	@Test
	public void searchPageLoadsItsLinkReportsTheLoadAndStepsBack() throws Exception {
		// The count kept under "101" is read first, so the check below only needs one more load,
		// whatever earlier tests did.
		int before = LinkServer.loads("101");
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
		assertEquals("搜索", ((TextView) activity.findViewById(R.id.tv_tittle_base)).getText().toString());

		ShadowWebView web = web(activity);
		waitFor(() -> web.getLastLoadedUrl() != null);
		// The from parameter carries the channel value from the app's metadata, which the next
		// test changes.
		assertEquals("http://search.links.example/?from=elnevex", web.getLastLoadedUrl());
		// The report is sent off the main thread, so its arrival is polled for rather than
		// asserted right away.
		waitFor(() -> LinkServer.loads("101") == before + 1);

		// Two history entries let the WebView go back once.
		web.pushEntryToHistory("http://search.links.example/?from=elnevex");
		web.pushEntryToHistory("http://search.links.example/result");
		activity.findViewById(R.id.iv_back).performClick();
		// The first back press calls goBack and leaves the activity open.
		assertEquals(1, web.getGoBackInvocations());
		assertFalse(activity.isFinishing());
		// The second press finishes the activity instead.
		activity.findViewById(R.id.iv_back).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aLinkOfAnUnknownTypeAfterThePagesOwnLeavesItsUrl() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The channel metadata is changed before the activity starts, so the new value shows up in
		// the loaded link's from parameter.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "xiaolajiao");
		ShadowWebView web = web(Robolectric.buildActivity(SearchActivity.class).setup().get());
		waitFor(() -> web.getLastLoadedUrl() != null);
		assertEquals("http://search.links.example/?from=xiaolajiao", web.getLastLoadedUrl());
	}

	@Test
	public void withoutNetworkThePageAsksToCheckIt() throws Exception {
		noNetwork();
		ShadowWebView web = web(Robolectric.buildActivity(SearchActivity.class).setup().get());
		// The toast comes from the off-thread request, so the test waits for it.
		waitFor(() -> toastText() != null);
		assertEquals("请检查网络", toastText());
		// No link is loaded when there is no network.
		assertNull(web.getLastLoadedUrl());
	}

	@Test
	public void aStatusOtherThanOneShowsServerError() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("UMENG_CHANNEL", "unknown");
		ShadowWebView web = web(Robolectric.buildActivity(YueDuActivity.class).setup().get());
		waitFor(() -> toastText() != null);
		assertEquals("服务器错误", toastText());
		assertNull(web.getLastLoadedUrl());
	}
}
