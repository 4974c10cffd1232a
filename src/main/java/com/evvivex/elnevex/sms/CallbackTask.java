package com.evvivex.elnevex.sms;

/**
 * Hands one result to a callback when run, e.g. after being posted to a Handler.
 */
public class CallbackTask implements Runnable {

	private CallbackRunable callback;
	private Object result;

	public CallbackTask(CallbackRunable callback, Object result) {
		this.callback = callback;
		this.result = result;
	}

	@Override
	public void run() {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
