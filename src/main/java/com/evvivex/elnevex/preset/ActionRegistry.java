/*
 * Maps string codes to prebuilt Intents and fires them on demand. Each register call builds an
 * ActionEntry with its Intent up front and stores it under its code, so dispatch only has to look
 * the code up and send the Intent. Registering the same code again replaces the earlier entry.
 */
package com.evvivex.elnevex.preset;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class ActionRegistry {
	private static final int TYPE_ACTIVITY = 0;
	private final static int TYPE_BROADCAST = 1;
	/**
	 * Keyed by the code attribute, which FactoryConfigParser passes through even when it is null.
	 */
	final HashMap<String, ActionEntry> actions = new HashMap<String, ActionRegistry.ActionEntry>();
	private Context context = null;
	
	ActionRegistry(Context c){
		context = c;
	}
	
	public void registerActivity(String code, String packageName, String className){
		ActionEntry entry = new ActionEntry(TYPE_ACTIVITY, code);
		entry.setActivity(packageName, className);
		actions.put(code, entry);
	}
	
	public void registerBroadcast(String code, String action, String uri){
		ActionEntry entry = new ActionEntry(TYPE_BROADCAST, code);
		entry.action = action;
		entry.setBroadcast(action, uri);
		actions.put(code, entry);
	}
	
	/**
	 * An unknown code does nothing. Activity launch failures are caught and printed, while
	 * broadcast sends are not wrapped.
	 */
	public void dispatch(String code){
		ActionEntry entry = actions.get(code);
		if(entry != null){
			switch(entry.type){
			case TYPE_ACTIVITY:
				try {
					context.startActivity(entry.intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_BROADCAST:
				context.sendBroadcast(entry.intent);
				break;
			}
		}
	}
	
	public class ActionEntry {
		Intent intent;
		int type;
		String action;
		String code;
		
		ActionEntry(int type, String code){
			this.type = type;
			this.code = code;
		}
		
		public void setActivity(String pn, String cn){
			intent = new Intent();
			// NEW_TASK is required because startActivity is called on the stored Context, which
			// need not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setClassName(pn, cn);
		}
		
		public void setBroadcast(String action, String uri){
			intent = new Intent(action);
			// With a null uri, the broadcast carries only its action.
			if(uri != null){
				intent.setData(Uri.parse(uri));
			}
		}
	}
}
