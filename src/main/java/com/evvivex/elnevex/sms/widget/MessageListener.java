/*
 * Callbacks for SMS list, send and delete events, each with empty default bodies, so a subclass
 * overrides only the events it needs. Each call passes the SMSManager that raised the event.
 */
package com.evvivex.elnevex.sms.widget;

import com.evvivex.elnevex.sms.MessageItem;
import com.evvivex.elnevex.sms.SMSManager;

import java.util.List;

public class MessageListener {
	public void onListLoaded(SMSManager manager,List<MessageItem> messages){}
	public void onSendResult(SMSManager manager,MessageItem item){}
	public void onMessageDeleted(SMSManager manager, MessageItem item){}
	public void onMessageChanged(SMSManager manager, MessageItem item){}
	public void onMessagesDeleted(SMSManager manager, List<MessageItem> messages){}
	public void onSendSuccess(SMSManager manager, MessageItem item){}
	public void onSendFailed(SMSManager manager, MessageItem item){}
}
