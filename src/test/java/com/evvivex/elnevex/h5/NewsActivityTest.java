/*
 * Checks that the news and browsing activities load their fixed pages. When a page finishes
 * loading, each WebView client loads a javascript call that hands over a uid. The uid comes from
 * the "shared_uid" preferences under "shared_uid_key" when one is stored there, and otherwise from
 * RecordManager. Without a network nothing loads and the check-network toast is shown.
 */
package com.evvivex.elnevex.h5;

import static com.evvivex.elnevex.h5.HtmlBaseActivityTest.noNetwork;
import static com.evvivex.elnevex.h5.HtmlBaseActivityTest.toastText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.RecordManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {

	private static WebView start(Class<? extends Activity> page) {
		Activity activity = Robolectric.buildActivity(page).setup().get();
		// Runs posted main-looper work before the WebView is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		return activity.findViewById(R.id.wv_surf_internet);
	}

	/** The page has loaded: the WebView's client hands it the uid. */
	private static String uidHandedOnLoad(WebView view) {
		ShadowWebView web = shadowOf(view);
		// onPageFinished is called by hand because Robolectric's WebView does not load pages
		// itself. The client's javascript call then becomes the last loaded url, and that is what
		// this helper returns.
		web.getWebViewClient().onPageFinished(view, web.getLastLoadedUrl());
		return web.getLastLoadedUrl();
	}

	@Test
	public void newsAndBrowsingLoadTheirPagesAndHandTheUid() {
		// commit() writes the preference synchronously, so it is in place before either activity
		// starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("shared_uid", Context.MODE_PRIVATE)
				.edit().putString("shared_uid_key", "u42").commit();

		WebView news = start(NewsActivity.class);
		// The title view is found through the WebView's root view, since only the WebView is
		// returned.
		assertEquals("新闻", ((TextView) news.getRootView().findViewById(R.id.title)).getText().toString());
		assertEquals("http://h5chn.hotoday.cn/?app=huasubway#channel=1950", shadowOf(news).getLastLoadedUrl());
		assertEquals("javascript:responseUid('u42')", uidHandedOnLoad(news));

		WebView surfing = start(SurfingInternetActivity.class);
		assertEquals("http://www.wdycdw.com/netPlayController.do?netPlayIndex", shadowOf(surfing).getLastLoadedUrl());
		assertEquals("javascript:responseUid('u42')", uidHandedOnLoad(surfing));
	}

	@Test
	public void withoutAKeptUidThePageHandsTheRecordManagersUid() {
		WebView news = start(NewsActivity.class);
		// Nothing is stored in the preferences here, so the expected uid is whatever RecordManager
		// reports.
		String uid = RecordManager.getInstance(RuntimeEnvironment.getApplication()).getUserUid();
		assertEquals("javascript:responseUid('" + uid + "')", uidHandedOnLoad(news));
	}

	@Test
	public void withoutNetworkNothingLoadsAndThePageAsksToCheckIt() {
		noNetwork();
		// The shadow records no load at all when the network is missing.
		assertNull(shadowOf(start(SurfingInternetActivity.class)).getLastLoadedUrl());
		assertEquals("请检查网络", toastText());
	}
}
