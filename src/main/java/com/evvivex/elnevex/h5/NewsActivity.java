/*
 * Shows a fixed news page in a WebView with single-column layout and 150 percent text zoom.
 * onCreate builds the views, then initData loads the uid. requestUrl posts a message to the
 * main-thread handler, which loads a fixed address or, with no network, shows a toast. After every
 * finished page the uid is passed to the page's responseUid JavaScript function. There is no
 * server lookup or link reporting.
 */
package com.evvivex.elnevex.h5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.NetworkUtil;
import com.evvivex.elnevex.util.RecordManager;
import com.evvivex.elnevex.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

public class NewsActivity extends Activity{
	private WebView webView;
	private String url;
	private ImageView backButton;
	private static final int MSG_URL_READY = 1;
	private static final int MSG_CHECK_NETWORK = 4;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_URL_READY:
				// Loads the address requestUrl set. Because the message is queued, the load
				// happens only after onCreate returns.
				webView.loadUrl(url);
				break;
			case MSG_CHECK_NETWORK:
				ToastHelper.makeToast(getApplicationContext(),"请检查网络", Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	private static final String EMPTY_STRING = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//移除顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shares the layout and view ids with SurfingInternetActivity.
		setContentView(R.layout.activity_surfing_internet);

		initViews();
		initData();

		setupBackButton();
	}


	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key walks the WebView history before the default close.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		if (webView != null) {
			// Clears content and history and detaches the view before destroy, then nulls the
			// field so the page-finished callback skips its script call.
			webView.loadDataWithBaseURL(null, EMPTY_STRING, "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private void setupBackButton() {
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}

			}

		});
	}

	// 用户的GUID存储的是两个地方
	private String uid;
	/**
	 * Uses the stored uid when it is non-empty, otherwise the one from RecordManager. It runs
	 * before requestUrl, so uid is set before any page can finish.
	 */
	private void loadUid(){
		SharedPreferences sh = getSharedPreferences("shared_uid", Context.MODE_PRIVATE);
		String uid_shared =sh.getString("shared_uid_key", null);
		if (!TextUtils.isEmpty(uid_shared)){
			uid = uid_shared;
		}else {
			uid = RecordManager.getInstance(getApplicationContext()).getUserUid();
		}
	}

	private void initData() {
		loadUid();
		requestUrl();

	}

	private void initViews() {
		webView = (WebView) findViewById(R.id.wv_surf_internet);
		backButton = (ImageView) findViewById(R.id.iv_back_surf_internet);
		TextView titleNews = (TextView) findViewById(R.id.title);
		titleNews.setText("新闻");
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);
		// Single-column layout plus a text zoom of 150 shows text at one and a half times its
		// default size.
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setTextZoom(150);

		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every SSL error cancels the load.
				handler.cancel();
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				ToastHelper.makeToast(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				AppLogger.debug("还是在这里吗");
				webView.loadUrl("");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true when handled here. Non-empty URLs with no hit test result load in
				// this view, URLs with the given scheme prefix are dropped, and the rest get the
				// default answer.
				boolean flag = true;
				WebView.HitTestResult ht = view.getHitTestResult();
				if (!TextUtils.isEmpty(url) && ht == null) {
					AppLogger.debug("这里吗");
					view.loadUrl(url);
				} else
				if (url != null && url.startsWith("bdvideo://invoke")) {

				} else {
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (webView != null) {
					// Runs on each finished page, including history steps. The uid is passed as
					// the single quoted argument.
					webView.loadUrl("javascript:responseUid(" + "'" + uid + "')");
				}
				
			}
			
		});

	}


	/**
	 * Runs on the main thread and does no I/O. It only chooses the message, so the load happens on
	 * a later handler turn.
	 */
	public void requestUrl() {
		Message msg = handler.obtainMessage();
		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
		if (isNetworkAvailable) {
			url = "http://h5chn.hotoday.cn/?app=huasubway#channel=1950";
			msg.what = MSG_URL_READY;
		} else {
			msg.what = MSG_CHECK_NETWORK;
		}
		handler.sendMessage(msg);
	}

}
