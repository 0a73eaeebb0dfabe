package unnamed;

import com.priterio.MoMIDlet;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender2 implements Runnable {
  private String label;
  private String address;
  private String text;
  private MoMIDlet midlet;
  private MessageConnection conn = null;

  public SmsSender2(String address, String label, String text, MoMIDlet midlet) {
    this.address = address;
    this.label = label;
    this.text = text;
    this.midlet = midlet;
  }

  public final void run() {
    try {
      midlet.sendingSMS();

      // No port follows the address, so the message goes to the plain SMS inbox address.
      conn = (MessageConnection) Connector.open("sms://" + address);
      sendText(conn, text);

      if (conn != null) {
        try {
          conn.close();
        } catch (Exception ex) {
        }
      }

      midlet.smsSendEnd("Sending OK");
    } catch (Exception e) {
      // Code 1 with a message shaped like address:<address>:<label>.<exception>.
      midlet.eventAction(1, "address:" +
          address + ":" +
          label +
          "." +
          e);
    } finally {
      // Set to true after every run, whether the send succeeded or failed.
      com.priterio.MoMIDlet.ready = true;
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception ex) {
        }
      }
    }
  }

  public final void sendText(MessageConnection c, String txt)
      throws IOException,
        InterruptedIOException {
    System.out.println("JSRSMS send: address-" + address + ",txt-" + txt);
    TextMessage t = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
    t.setPayloadText(txt);
    c.send(t);
  }
}
