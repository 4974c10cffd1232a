/*
 * Base screen for web pages whose address comes from a server. onCreate sets up the WebView, then
 * initData reads the device id, channel and uid and starts loadLinks on a worker thread. loadLinks
 * POSTs those values, keeps the URL whose link type matches the subclass page key, records every
 * type's link id, and posts one result code to the main-thread handler. On success the handler
 * loads the URL and starts another thread that reports the click with reportLinkClick; every other
 * code shows a toast. Subclasses supply only the title and the page key.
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
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.ChannelHelper;
import com.evvivex.elnevex.util.DeviceInfo;
import com.evvivex.elnevex.util.NetworkUtil;
import com.evvivex.elnevex.util.RecordManager;
import com.evvivex.elnevex.util.ToastHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public abstract class HtmlBaseActivity extends Activity{
	private WebView webView;
	/**
	 * Address to show. It is set on the worker thread in loadLinks only for the entry whose link
	 * type matches this page, and the handler reads it afterwards.
	 */
	private String url;
	private ImageView backButton;
	private static final int MSG_URL_READY = 1;
	private static final int MSG_REQUEST_FAILED = 2;
	private static final int MSG_REQUEST_EXCEPTION = 3;
	private static final int MSG_CHECK_NETWORK = 4;
	private static final int MSG_SERVER_ERROR = 5;
	private TextView titleView;
	/**
	 * Device id, channel and uid sent to the link service; initData fills all three before
	 * loadLinks starts.
	 */
	private String imei;
	private String communication;
	private String uid;
	/**
	 * Link ids for each link type. They are kept for every type in the reply, so the handler can
	 * report the id that belongs to this page.
	 */
	private String searchId;
	private String yueduId;
	private String zxwzId;
	private String busMapId;
	private String activityName;

	/**
	 * The handler is created with the activity on the main thread, so results from the worker
	 * threads are handled where the WebView may be touched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_URL_READY:

					// The null check skips the load after onDestroy has cleared webView; only http
					// or https addresses are loaded.
					if (webView != null && URLUtil.isNetworkUrl(url)) {

						webView.loadUrl(url);
					}
					// The report runs on its own thread because network calls are not allowed on
					// the main thread. It is sent even when the URL was not loaded.
					new Thread() {
						@Override
						public void run() {
							// Each key picks the id stored for its link type; an unknown key sends
							// nothing.
							String key = getPageKey();
							switch (key) {
								case "SearchActivity":
									reportLinkClick(url, searchId);
									break;
								case "YueDuActivity":
									reportLinkClick(url, yueduId);
									break;
								case "ZXWZActivity":
									reportLinkClick(url, zxwzId);
									break;
								case "BusMapActivity":
									reportLinkClick(url, busMapId);
									break;
								default:
									break;

							}
						}
					}.start();
					break;
				case MSG_REQUEST_FAILED:
					ToastHelper.makeToast(getApplicationContext(), "请求失败", Toast.LENGTH_LONG).show();
					break;
				case MSG_REQUEST_EXCEPTION:
					ToastHelper.makeToast(getApplicationContext(), "请求异常", Toast.LENGTH_LONG).show();
					break;
				case MSG_CHECK_NETWORK:
					ToastHelper.makeToast(getApplicationContext(), "请检查网络", Toast.LENGTH_LONG).show();
					break;
				case MSG_SERVER_ERROR:
					ToastHelper.makeToast(getApplicationContext(), "服务器错误", Toast.LENGTH_LONG).show();
					break;
				default:
					break;
			}
		}
	};
	// 进行统计用户点击 及 地址ID
	private void reportLinkClick(String url, String id) {

		// Posts a JSON body with uid, the current time as yyyy-MM-dd HH:mm:ss, the link id and the
		// URL. Failures are only logged, so the user sees nothing.
		HttpURLConnection conn = null;
		try {
			URL url1 = new URL("http://api.launcher.example:8090/setLinkCountDetail");
			conn = (HttpURLConnection) url1.openConnection();
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setDoOutput(true); // 允许输出
			StringBuffer sb = new StringBuffer();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String format = sdf.format(new Date(System.currentTimeMillis()));
			sb.append("{")
					.append("\"uid\": " + "\"" + uid + "\"")
					.append(",")
					.append("\"createTime\": " + "\"" + format + "\"")
					.append(",")
					.append("\"linkId\": " + "\"" + id + "\"")
					.append(",")
					.append("\"url\": " + "\"" + url + "\"")
					.append("}");

			AppLogger.error(sb.toString());
			byte[] b = sb.toString().getBytes();
			conn.getOutputStream().write(b);
			// getResponseCode sends the request. Only a 200 reply is parsed, and its message is
			// logged.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				String read = readStream(in);

				HtmlBeanStatistics statistics = new Gson().fromJson(read, new TypeToken<HtmlBeanStatistics>() {
				}.getType());
				AppLogger.error(statistics.message);


			} else {
				AppLogger.error("错误码" + code);
			}


		} catch (Exception e) {
			AppLogger.error("统计异常" + e.getMessage());
			e.printStackTrace();
		} finally {
			// Disconnect runs on every path, including when a later step throws after conn was
			// assigned.
			if (conn != null) conn.disconnect();
			AppLogger.error("统计结束");
		}
	}

	/**
	 * requestWindowFeature must come before setContentView. initViews must run before initData and
	 * setupBackButton, because they use the WebView and back button it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		//移除顶部标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_html);

		initViews();
		initData();

		setupBackButton();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// Resumes analytics session timing; paired with the pause call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through the WebView history first. Only when there is no history does it fall
		// through to the default handling, which closes the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	//和后退键使用同一功能，最后都是 当前 webView.canGoBack()
	@Override
	protected void onStop() {
		// When the screen stops, the WebView steps back one page if it can.
		if (webView.canGoBack())
			webView.goBack();  //返回前一个页面
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		if (webView != null) {
			// Blanks the page and clears history, detaches the view before destroy, then nulls the
			// field so a late MSG_URL_READY skips loading.
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.clearHistory();
			((ViewGroup) webView.getParent()).removeView(webView);
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	private void setupBackButton() {
		// Same rule as the back key: go back in history, otherwise finish the activity.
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

	private void initData() {
		DeviceInfo deviceInfo = new DeviceInfo(getApplicationContext());
		// The first entry of the device info list is used as the imei value.
		imei = deviceInfo.getDeviceInfoList().get(0);
		communication = ChannelHelper.getUmengChannel(getApplicationContext());
		loadUid();
		// loadLinks does network I/O, so it runs on a worker thread and reports back through the
		// handler.
		new Thread() {
			@Override
			public void run() {

				loadLinks();
			}
		}.start();

	}

	private void loadUid() {
		// A non-empty stored uid wins; an empty or missing one falls back to RecordManager.
		SharedPreferences sh = getSharedPreferences("shared_uid", Context.MODE_PRIVATE);
		String uid_shared = sh.getString("shared_uid_key", null);
		if (!TextUtils.isEmpty(uid_shared)) {
			uid = uid_shared;
		} else {
			uid = RecordManager.getInstance(getApplicationContext()).getUserUid();
		}
	}

	private void initViews() {

		webView = (WebView) findViewById(R.id.wv);
		WebSettings webSettings = webView.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setUseWideViewPort(true);

		
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Every SSL error cancels the load, so pages with certificate problems are not
				// shown.
				handler.cancel();
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

				// Any load error shows a short toast.
				ToastHelper.makeToast(getApplicationContext(), "加载失败", Toast.LENGTH_SHORT).show();
				webView.loadUrl("");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returns true when this client handles the URL itself. Non-empty URLs with no hit
				// test result are loaded here, URLs with the given scheme prefix are swallowed,
				// and everything else gets the default answer.
				boolean flag = true;
				WebView.HitTestResult ht = view.getHitTestResult();
				if (!TextUtils.isEmpty(url) && ht == null) {
					view.loadUrl(url);
				} else
					// 以下固定写法
					if (url != null && url.startsWith("bdvideo://invoke")) {

					} else {
						flag = super.shouldOverrideUrlLoading(view, url);
					}
				return flag;
			}

		});
		backButton = (ImageView) findViewById(R.id.iv_back);
		titleView = (TextView) findViewById(R.id.tv_tittle_base);
		// getTitleText is the subclass hook and runs during onCreate, so it cannot rely on
		// anything set later.
		titleView.setText(getTitleText());

	}

	/**
	 * 由子类实现，以获取当前页面的标题
	 */
	protected abstract String getTitleText();

	/**
	 * 由子类实现，以获取当前页面的key
	 */
	protected abstract String getPageKey();

	/**
	 * Must run off the main thread. Each call sends exactly one message: MSG_CHECK_NETWORK when
	 * there is no network. Otherwise, from finally: MSG_REQUEST_FAILED for a reply other than 200,
	 * MSG_SERVER_ERROR when status is not 1, MSG_REQUEST_EXCEPTION for any exception, and
	 * MSG_URL_READY once at least one entry was looped.
	 */
	public void loadLinks() {
		Message msg = handler.obtainMessage();
		boolean isNetworkAvailable = NetworkUtil.isNetworkAvailable(getApplicationContext());
		if (isNetworkAvailable) {
			HttpURLConnection conn = null;
			try {
				URL url1 = new URL("http://api.launcher.example:8090/getLink");
				conn = (HttpURLConnection) url1.openConnection();
				conn.setReadTimeout(20000);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/json");
				conn.setDoOutput(true); // 允许输出
				StringBuffer sb = new StringBuffer();
				sb.append("{")
						.append("\"imei\": " + "\"" + imei + "\"")
						.append(",")
						.append("\"uid\": " + "\"" + uid + "\"")
						.append(",")
						.append("\"communication\": " + "\"" + communication + "\"")
						.append("}");
				byte[] b = sb.toString().getBytes();
				conn.getOutputStream().write(b);
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					InputStream in = conn.getInputStream();
					String read = readStream(in);
					HtmlBean htmlBean = new Gson().fromJson(read, new TypeToken<HtmlBean>() {
					}.getType());
					List<HtmlBean.UrlData> data = htmlBean.data;
					// With status 1 but an empty list, msg.what stays 0 and the handler does
					// nothing.
					if (1 == htmlBean.status) {
						// Duplicate link types overwrite earlier ones, so the last entry wins.
						// Example: on YueDuActivity, an entry with linkType 2 sets url to its
						// trimmed URL and yueduId to its id, while a linkType 1 entry only sets
						// searchId.
						for (HtmlBean.UrlData urlData : data) {
							AppLogger.error(urlData.id);
							activityName = getPageKey();
							int linkType = urlData.linkType;
							switch (linkType) {
								case 1:
									if ("SearchActivity".equals(activityName)) {
										url = urlData.url;
									}
									searchId = urlData.id;
									break;
								case 2:
									if ("YueDuActivity".equals(activityName)) {
										url = urlData.url;
										url = url.trim();
									}
									yueduId = urlData.id;
									break;
								case 3:
									if ("ZXWZActivity".equals(activityName)) {
										url = urlData.url;
									}
									zxwzId = urlData.id;
									break;
								case 4:
									if ("BusMapActivity".equals(activityName)) {
										url = urlData.url;
									}
									busMapId = urlData.id;
									break;
								default:
									break;
							}
							msg.what = MSG_URL_READY;
						}


					} else {
						// A status other than 1 clears url and reports a server error.
						url = "";
						msg.what = MSG_SERVER_ERROR;
					}

				} else {
					msg.what = MSG_REQUEST_FAILED;
				}
			} catch (Exception e) {
				msg.what = MSG_REQUEST_EXCEPTION;
				e.printStackTrace();
			} finally {
				if (conn != null) conn.disconnect();
				// Sending from finally means one message goes out even when parsing throws.
				handler.sendMessage(msg);
			}
		} else {
			msg.what = MSG_CHECK_NETWORK;
			handler.sendMessage(msg);
		}
	}


	/**
	 * Joins all lines without separators, using the default charset; an empty body gives an empty
	 * string.
	 */
	private String readStream(InputStream in) throws IOException {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = new BufferedReader(new InputStreamReader(in));
		String line = reader.readLine();
		while (line != null) {
			sb.append(line);
			line = reader.readLine();
		}
		return sb + "";
	}

}
