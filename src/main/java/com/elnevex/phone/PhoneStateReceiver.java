/*
 * Reacts to phone state broadcasts. When the phone rings, it announces the caller by contact name,
 * or by number when no name is found. The announcement is made only if the ringer is neither
 * silent nor vibrate and the read-name setting is on. When the call goes idle or off-hook, it
 * cancels any speech in progress.
 */
package com.elnevex.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.contacts.ContactsManager;
import com.evvivex.elnevex.speech.SpeechManager;
import com.evvivex.elnevex.util.AppLogger;
import com.evvivex.elnevex.util.LauncherPrefs;

public class PhoneStateReceiver extends BroadcastReceiver {
	
	public String TAG = "PhoneStateReceiver";
	private String incomingNumber = null ;
	
	public Context context ;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context ;
		// Localized template that String.format fills with the caller's name or number.
		String format = context.getString(R.string.incomming_call_voice) ;
		if(intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager telephony = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The state is read from TelephonyManager at receive time, not from the intent's
			// extras.
			int state = telephony.getCallState();
			switch (state) {
			//空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				try{
					 SpeechManager.getInstance(context).cancel();
				} catch(Exception e) {
					e.printStackTrace();
				}
				break;
			//摘机状态
			case TelephonyManager.CALL_STATE_OFFHOOK:
				SpeechManager.getInstance(context).cancel();
				break;
			//来电状态
			case TelephonyManager.CALL_STATE_RINGING:
					//电话来电时
				incomingNumber = intent.getStringExtra("incoming_number");
				
				AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				//获取当前响铃模式
				int mode = audioManager.getRingerMode();
				//如果当前处于可以响铃的情况下、则对其进行语音播报
				if(mode != AudioManager.RINGER_MODE_SILENT && mode != AudioManager.RINGER_MODE_VIBRATE){
					// A null name means no contact matched, so the raw number is spoken instead.
					String name = ContactsManager.getInstance(context).getNameByPhone(incomingNumber) ;
					AppLogger.debug(TAG, "name :" + name);
					String announcement = "";
					if(name != null){
						announcement = String.format(format, name);
					}else{ 
						announcement = String.format(format, incomingNumber);
					}

					//如果开启了读接收人姓名的开关
					boolean readName = LauncherPrefs.isReadNameEnabled(this.context) ;
	                if (readName) {
	                	//播报来电接收人
	                	SpeechManager.getInstance(this.context).speak(announcement, true) ;
	                }   
				}

				break;
			default:
				break;
			}
		}

	}
	
	
}
