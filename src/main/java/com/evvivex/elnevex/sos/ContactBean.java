/*
 * Holds one emergency contact's name, phone and integer mode for SOSNumberDao; rows with mode 0
 * are the numbers that later receive the SOS texts.
 */
package com.evvivex.elnevex.sos;

public class ContactBean {

	private String name;
	private String phone;
	private int mode;

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	@Override
	public String toString() {
		return "ContactBean [name=" + name + ", phone=" + phone + "]";
	}

}
