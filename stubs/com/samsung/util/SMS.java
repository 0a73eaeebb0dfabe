package com.samsung.util;

/**
 * Stand-in for the phone maker's SMS API, which no registry serves. There is no network here:
 * send writes the destination and the text to standard output, as the phone's outbox.
 */
public final class SMS {

	private SMS() {
	}

	public static void send(SM message) {
		System.out.println("SMS to " + message.destAddress + ": " + message.data);
	}
}
