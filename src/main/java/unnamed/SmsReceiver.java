package unnamed;

import com.priterio.MoMIDlet;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

/*
 * receive SMS mailbox connection via MessageListener.
 */

public final class SmsReceiver implements Runnable, MessageListener {

	public Message lastMessage;

	public MessageConnection connection;

	/**
	 * Static, so the listening state is shared by every SmsReceiver instance.
	 */
	private static boolean listening;

	public String port;

	public String connections[];

	public String sender;

	public Thread listenerThread;

	public MoMIDlet midlet;

	public SmsReceiver(String port, MoMIDlet midlet) {
		this.port = port;
		this.midlet = midlet;
	}

	public final void openConnection() {
		String cstring = "sms://:" + port;

		if (connection == null) {
			try {
				connection = (MessageConnection) Connector.open(cstring);
				connection.setMessageListener(this);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Lists push connections with pending input; an empty or null list only prints a waiting
		// message.
		connections = PushRegistry.listConnections(true);

		if (connections == null || connections.length == 0) {
			System.out.println("Waiting for SMS on port " + port + "...");
		}
	}

	public final void finishReceive(String sender, String msg) {
		// Cleared before the connection closes so later notifications start no new thread.
		listening = false;
		MoMIDlet.ready = true;

		if (connection != null) {
			try {
				((Connection) connection).close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		midlet.smsReceiveEnd(sender, msg);
	}

	public final void notifyIncomingMessage(MessageConnection connection) {
		// listenerThread is never reset, so this callback starts at most one thread per instance.
		if (listening && listenerThread == null) {
			listenerThread = new Thread(this);
			listenerThread.start();
		}
	}

	public final void run() {
		try {
			if (!listening) {
				openConnection();
				listening = true;
			}

			// Blocks until a message arrives on the connection.
			lastMessage = connection.receive();

			if (lastMessage != null) {
				sender = lastMessage.getAddress();
				System.out.println("From: " + sender);
				String msg = null;

				if (lastMessage instanceof TextMessage) {
					msg = ((TextMessage) lastMessage).getPayloadText();
				} else {
					StringBuffer b = new StringBuffer();
					byte t[] = ((BinaryMessage) lastMessage).getPayloadData();

					for (int i = 0; i < t.length; ++i) {
						// Each byte becomes two lowercase hex digits plus a space. Example: bytes
						// -1 and 10 give "ff 0a ".
						int dn = t[i] & 0xFF;

						if (dn < 16) {
							b.append("0");
						}

						b.append(Integer.toHexString(dn));
						b.append(' ');
					}

					msg = b.toString();
				}

				finishReceive(sender, msg);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
