package com.evvivex.elnevex.sms;

/**
 * An entry that a list or a recipient field shows by one name.
 */
public interface Showable {

	String getDisplayName();
}
