/*
 * Shows one SMS from intent extras (name, date, body, id), reads its body aloud, and offers delete
 * and forward. Deleting looks the message up again by id through SMSManager and closes the screen;
 * forwarding opens the compose screen with the body prefilled. Speech is cancelled when the screen
 * stops or is destroyed.
 */
package com.evvivex.elnevex.sms;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.launcher5.elnevex.R;
import com.evvivex.elnevex.speech.SpeechManager;
import com.umeng.analytics.MobclickAgent;

public class SMSContentActivity extends Activity {
	
	private TextView nameView;
	private TextView dateView;
	private TextView contentView;
	private Button deleteButton;
	private Button forwardButton;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smscontent);
        nameView = (TextView) findViewById(R.id.text_contact_name);
        dateView = (TextView) findViewById(R.id.text_sms_time);
        contentView = (TextView) findViewById(R.id.text_sms_content);
        deleteButton = (Button) findViewById(R.id.btn_delete);
        forwardButton = (Button) findViewById(R.id.btn_forward);
        Intent intent = getIntent();
        String name = intent.getStringExtra("name");
        String date = intent.getStringExtra("date");
        final String content = intent.getStringExtra("content");
        // A missing id gives 0, which is then what the delete lookup uses.
        final long id = intent.getLongExtra("id", 0L);
        nameView.setText(name);
        dateView.setText(date);
        contentView.setText(content);
        SpeechManager manager = SpeechManager.getInstance(getBaseContext());
        // Speech starts as soon as the screen opens; onStop and onDestroy cancel it so it ends
        // once the screen leaves view.
        manager.speak(content);
        // From KitKat on, only the default SMS app may write to the SMS provider, so deleting is
        // offered there only when this app is the default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
        		&& !DefaultSmsHelper.isDefaultSmsApp(this, getPackageName())) {
        	deleteButton.setVisibility(View.GONE);
        }
        deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The message is fetched fresh by id rather than built from the extras, and the
				// screen closes after deleting.
				MessageItem message = SMSManager.getInstance(SMSContentActivity.this).getMessageById(id);
				SMSManager.getInstance(SMSContentActivity.this).deleteMessage(message);
				finish();
			}
		});
        forwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The body goes to the compose screen under "message"; this screen stays open
				// under it.
				Intent intent = new Intent(SMSContentActivity.this, SMSWriteActivity2.class);
				intent.putExtra("message", content);
				SMSContentActivity.this.startActivity(intent);
			}
		});
    }
    
    @Override
	protected void onDestroy() {
    	SpeechManager manager = SpeechManager.getInstance(getBaseContext());
        manager.cancel();
    	super.onDestroy();
	}
    
    @Override
    protected void onStop() {
    	// Cancelled here as well as in onDestroy, so speech stops once the screen is hidden,
    	// before it is destroyed.
    	SpeechManager manager = SpeechManager.getInstance(getBaseContext());
        manager.cancel();
    	super.onStop();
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
}
