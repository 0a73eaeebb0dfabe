package com.samsung.util;

/**
 * Stand-in for the phone maker's SMS API, which no registry serves: one short message, its
 * destination and its text, as SmsSender fills it in.
 */
public class SM {

	String destAddress;

	String data;

	public void setDestAddress(String address) {
		destAddress = address;
	}

	public void setData(String text) {
		data = text;
	}
}
