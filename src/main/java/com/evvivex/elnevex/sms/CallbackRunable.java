/*
 * One-method callback that hands a result back as an untyped Object.
 */
package com.evvivex.elnevex.sms;

public interface CallbackRunable {

    public void onResult(Object result);
}
