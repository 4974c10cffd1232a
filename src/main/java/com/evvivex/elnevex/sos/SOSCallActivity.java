/*
 * Shows an emergency screen that dials the number saved under "callnumber" after a six-second
 * countdown, unless the user acts first. On create it sends the user to SOSAddPersonActivity when
 * no call number has been flagged; otherwise it starts a location request and the countdown. Every
 * button and the back key post MSG_SMS_SENT, which sets messageSent, so the timeout message then
 * only closes the screen instead of calling. Sending texts reads the mode-0 numbers from
 * SOSNumberDao and runs SendSmsTask, which appends a map link built from fresh coordinates or,
 * failing those, from coordinates saved by an earlier fix.
 */
package com.evvivex.elnevex.sos;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.launcher5.elnevex.R;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.elnevex.phone.CallSmsDispatcher;
import com.evvivex.elnevex.LauncherApplication;
import com.evvivex.elnevex.preset.PresetLoader;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.NetworkUtil;
import com.evvivex.elnevex.util.LauncherPrefs;
import com.evvivex.elnevex.util.PreferenceUtil;
import com.evvivex.elnevex.util.ToastHelper;
import com.evvivex.elnevex.sms.SMSManager;
import com.evvivex.elnevex.widget.weather.location.LocationClient;

import java.util.ArrayList;
import java.util.List;

public class SOSCallActivity extends Activity {

	protected static final int MSG_SMS_SENT = 1;
	protected static final int MSG_CALL_TIMEOUT = 2;

	public static final int LOCATION_TYPE_OK = 161;
	
	private SOSNumberDao sosDao;
	private TextView countdownView;

	private String latitude, longitude;

	private LocationClient locationClient;
	private List<String> contacts = new ArrayList<String>();
	private boolean messageSent;
	private BDLocationListener locationListener = new LocationReceiver();
	private boolean waitingForLocation = false;
	private String defaultSmsText = "我遇到困难了，快来帮帮我";

	/**
	 * Messages pass through the main thread's queue, so an MSG_SMS_SENT posted before the
	 * countdown ends is handled before MSG_CALL_TIMEOUT and stops the automatic call.
	 */
	private Handler messageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL_TIMEOUT:
				if (messageSent) {
					SOSCallActivity.this.finish();
				} else {
					callStoredNumber();
				}
				break;
			case MSG_SMS_SENT:
				messageSent = true;
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without the flag the user is sent to add a contact, and this screen closes before any
		// view, listener or timer is set up.
		if (!PreferenceUtil.getBoolean(getApplicationContext(), "hascallnumber", false)) {
			Intent intent = new Intent();
			intent.setClass(this, SOSAddPersonActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			finish();
			return;
		}
		setContentView(R.layout.activity_sos_call);

		locationClient = LauncherApplication.getWeatherManager();
		// The listener is registered before startLocating so the first fix is not missed.
		locationClient.registerListener(locationListener);

		// The countdown view has to exist before the timer starts, because onTick writes to it.
		countdownView = (TextView) findViewById(R.id.show);
		sosDao = new SOSNumberDao(this);
		startLocating();
		if (PreferenceUtil.getBoolean(getApplicationContext(),
				"hascallnumber", false)) {
			countDownTimer.start();
		}
	}

	@Override
	protected void onDestroy() {
		// Neither the countdown nor the location listener may act for a screen that is gone.
		countDownTimer.cancel();
		if (locationClient != null) {
			locationClient.unregisterListener(locationListener);
			locationClient.stop();
		}
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("jindu", 1);
		super.onSaveInstanceState(outState);
	}

	/**
	 * The user is marked as having acted before the texts go out, so the end of the countdown
	 * closes the screen instead of dialing.
	 */
	public  void sendMsg(View view) {
		messageHandler.obtainMessage(MSG_SMS_SENT).sendToTarget();
		sendSmsToContacts();
	}
	/**
	 * Dials at once; the posted flag keeps a later timeout from placing a second call.
	 */
	public void callPhone(View view) {
		countdownView.setEnabled(true);
		countdownView.setText("");
		messageHandler.obtainMessage(MSG_SMS_SENT).sendToTarget();
		callStoredNumber();
	}

	private void startLocating() {
		// The flag is raised even without a network; in that case the client never starts, and the
		// SMS uses coordinates saved by an earlier run or carries no link.
		waitingForLocation = true;
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			locationClient.start();
		}

	}

	private void callStoredNumber() {
		String callPhone = getSharedPreferences("config",
				Context.MODE_PRIVATE).getString("callnumber", "").trim();
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// P becomes a comma and T a semicolon before encoding, so a stored "123P4" dials "123,4".
		callIntent.setData(Uri.parse("tel:"
				+ Uri.encode(callPhone.replace('P', ',').replace('T', ';'))));
		// The screen finishes right after handing off the call, which also cancels the countdown
		// in onDestroy.
		startActivity(callIntent);
		finish();
	}

	public void shutActivity(View view) {
		messageHandler.obtainMessage(MSG_SMS_SENT).sendToTarget();
		finish();
	}

	/**
	 * 向紧急联系人发送短信
	 */
	private void sendSmsToContacts() {
		// Only numbers stored with mode 0 are texted; the list replaces the field, so
		// onPostExecute sends to this same list.
		contacts = sosDao.queryPhoneNumbers();
		// With no such numbers only a toast appears, and the screen and its countdown carry on.
		if (contacts.size() == 0) {
			ToastHelper.makeToast(this, R.string.sms_no_contacts,
					Toast.LENGTH_SHORT).show();
		} else {
			new SendSmsTask().execute();
		}
	}
	private CountDownTimer countDownTimer = new CountDownTimer(6000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division rounds down, so 5,999 ms left shows as 5.
			countdownView.setText("倒计时" + millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			countdownView.setEnabled(true);
			countdownView.setText("");
			AppLogger.debug("拨打电话");
			// The timer only posts a message; the handler decides between closing and dialing from
			// messageSent.
			messageHandler.obtainMessage(MSG_CALL_TIMEOUT).sendToTarget();
		}
	};

	class LocationReceiver implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each callback first clears the coordinates, so they are non-null only right after an
			// accepted fix.
			latitude = null;
			longitude = null;
			// Only a fix whose type equals LOCATION_TYPE_OK and that arrives while waiting is
			// taken. It is saved to LauncherPrefs as the fallback for later sends, and the client
			// then stops and drops this listener so no later callback clears the values.
			if (location.getLocType() == LOCATION_TYPE_OK
					&& waitingForLocation) {
				waitingForLocation = false;
				latitude = String.valueOf(location.getLatitude());
				longitude = String.valueOf(location.getLongitude());

				LauncherPrefs.putString(SOSCallActivity.this, "latitude", latitude);
				LauncherPrefs.putString(SOSCallActivity.this, "longitude", longitude);
                locationClient.stop();
                locationClient.unregisterListener(locationListener);
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes the screen without calling super, after posting the flag so a pending
		// timeout cannot dial.
		messageHandler.obtainMessage(MSG_SMS_SENT).sendToTarget();
	   	finish();
	}
	
	
	private class SendSmsTask extends AsyncTask<Void, Void, String> {

		public SendSmsTask() {
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Fresh coordinates from this run come first; otherwise both saved values must be
			// non-null, or the link stays empty and the text is the template alone.
			String smsContent = "";
			if (!TextUtils.isEmpty(latitude)) {
				smsContent = "http://www.map-position.example/positionController.do?mapUrl"
						+ "&longitude="
						+ longitude
						+ "&latitude="
						+ latitude;
			} else {
				if (LauncherPrefs.getString(SOSCallActivity.this, "latitude") != null
						&& LauncherPrefs.getString(SOSCallActivity.this, "longitude") != null) {
					smsContent = "http://www.map-position.example/positionController.do?mapUrl"
							+ "&longitude="
							+ LauncherPrefs.getString(SOSCallActivity.this, "longitude")
							+ "&latitude="
							+ LauncherPrefs.getString(SOSCallActivity.this, "latitude");
				}
			}
			return smsContent;
		}

		boolean sent = true;

		/**
		 * The send runs here, on the UI thread, where the dual-SIM picker can open.
		 */
		@Override
		protected void onPostExecute(String smsContent) {
			// The text is the "smstemplate" preference, or defaultSmsText when none is set,
			// followed by the link; sent takes the boolean that sendSmsToMany returns.
			sent = SMSManager.getInstance(SOSCallActivity.this).sendSmsToMany(SOSCallActivity.this,
					contacts,
					PreferenceUtil.getString(getApplicationContext(),
							"smstemplate", defaultSmsText) + smsContent, true);
			handleResult(sent);
		}

		/**
		 * The screen finishes whether or not sending succeeded. A failure only adds a toast. On a
		 * two-SIM phone the SIM picker is open: the screen stays, its countdown stopped, until a
		 * card is picked, which sends the texts and closes it.
		 */
		protected void handleResult(Boolean result) {
			if (!result) {
				ToastHelper.makeToast(getApplicationContext(), R.string.sms_send_fail, Toast.LENGTH_SHORT).show();
			}

			Intent i = new Intent();
			// Result code 2 carries the stored template, which is null when none was saved, not
			// defaultSmsText.
			i.putExtra("message", PreferenceUtil.getString(getApplicationContext(),
					"smstemplate", null));
			setResult(2, i);
			if (result && PresetLoader.phoneCount == 2 && CallSmsDispatcher.isAllSimReady(SOSCallActivity.this)) {
				countDownTimer.cancel();
				return;
			}
			finish();
		}

	}
}
