/*
 * Holder for a numeric status and a message text.
 */
package com.evvivex.elnevex.h5;

public class StatusBean {
	public int status;
	public String message;
}
