/*
 * Sends the user to this package's home screen, then finishes. onCreate copies the incoming
 * intent's extras into a new intent. startHome turns it into a main/home intent with new-task
 * flags and limits it to this package. If nothing matches, it falls back to naming ElneVex
 * directly.
 */
package com.evvivex.elnevex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent tempIntent = new Intent();
		if(getIntent()!=null){
			// putExtras(Intent) copies only the extras, not the caller's action, data or
			// component.
			tempIntent.putExtras(getIntent());
		}
		startHome(StartActivity.this,tempIntent);
		// Finishing right after the launch keeps this activity out of the back stack.
		finish();
	}
	
	private void startHome(Context context, Intent intent) {
        // onCreate always passes an intent; the null branch only matters for other callers.
        if (null == intent) {
            intent = new Intent();
        }
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                | Intent.FLAG_ACTIVITY_FORWARD_RESULT
                | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);                   
        try {
                // Limiting to this package keeps the match off other home apps. If nothing
                // matches, ElneVex is named explicitly.
                intent.setPackage(context.getPackageName());
                context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            // Used when no home activity in this package matches; the intent keeps its action,
            // flags and extras.
            ComponentName componentName = new ComponentName(context, ElneVex.class);
            intent.setComponent(componentName);
            context.startActivity(intent);
        } 
       
	}

	@Override
	protected void onResume() {
		super.onResume();
		com.umeng.analytics.MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		com.umeng.analytics.MobclickAgent.onPause(this);
	}
}
