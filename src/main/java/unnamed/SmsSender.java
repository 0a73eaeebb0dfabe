/*
 * Sends one SMS through the Samsung SM and SMS classes on its own thread and reports progress to
 * the MIDlet. If those classes are absent, it reports sending and completion without sending
 * anything. A failed send sets MoMIDlet.ready and passes the exception text to eventAction with
 * code 2.
 */
package unnamed;

import com.priterio.MoMIDlet;
import com.samsung.util.SM;
import com.samsung.util.SMS;

/*
 * Sends an SMS through the Samsung SMS API when it is available.
 */

public final class SmsSender implements Runnable {

	private String text;

	private String address = "";

	public MoMIDlet midlet;

	public SmsSender(String recipient, String messageText, MoMIDlet midlet) {
		text = messageText;
		address = recipient;
		this.midlet = midlet;
	}

	public final void run() {
		System.out.println("SAMSMS send: address-" + address + ",txt-" + text);

		try {
			// Probing the class by name lets a device without the API take the fallback path
			// before any SM code runs.
			Class.forName("com.samsung.util.SM");
		} catch (Exception e) {
			// This fallback path leaves MoMIDlet.ready unchanged.
			midlet.sendingSMS();
			midlet.smsSendEnd(text);
			return;
		}

		try {
			SM sm = new SM();
			sm.setDestAddress(address);
			sm.setData(new String(text));
			midlet.sendingSMS();
			SMS.send(sm);
			MoMIDlet.ready = true;
			midlet.smsSendEnd(text);
		} catch (Exception e) {
			MoMIDlet.ready = true;
			midlet.eventAction(2, " " + e);
		}
	}
}
