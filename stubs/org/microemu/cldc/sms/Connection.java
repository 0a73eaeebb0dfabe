package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Date;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

/**
 * Stand-in for the phone's SMS connection, in the place MicroEmulator looks up for "sms:" (it
 * comes before MicroEmulator's own, which opens nothing). There is no network here: a message
 * sent is written to standard output, as the phone's outbox, and receive waits for messages
 * until the connection is closed, as no billing side sends any.
 */
public class Connection implements ClosedConnection, MessageConnection {

	private String address;

	private boolean closed;

	public javax.microedition.io.Connection open(String name) throws IOException {
		Connection connection = new Connection();
		connection.address = name.substring("sms://".length());
		return connection;
	}

	public Message newMessage(String type) {
		return newMessage(type, address);
	}

	public Message newMessage(String type, String destination) {
		Text message = new Text();
		message.setAddress(destination);
		return message;
	}

	public int numberOfSegments(Message message) {
		return 1;
	}

	public void send(Message message) throws IOException {
		if (closed) {
			throw new IOException("connection closed");
		}
		System.out.println("SMS to " + message.getAddress() + ": " + ((TextMessage) message).getPayloadText());
	}

	public synchronized Message receive() throws IOException {
		while (!closed) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new IOException(e.toString());
			}
		}
		throw new IOException("connection closed");
	}

	public void setMessageListener(MessageListener listener) {
	}

	public synchronized void close() {
		closed = true;
		notifyAll();
	}

	private static final class Text implements TextMessage {

		private String address;

		private String text;

		public String getAddress() {
			return address;
		}

		public void setAddress(String address) {
			this.address = address;
		}

		public Date getTimestamp() {
			return null;
		}

		public String getPayloadText() {
			return text;
		}

		public void setPayloadText(String text) {
			this.text = text;
		}
	}
}
