// Billing stand-in: the sms:// connection that MicroEmulator's Connector.open finds by its scheme.
// No message leaves this machine and nothing is charged. It answers unpaid: send() throws
// SecurityException unless a test's own call has set paid.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	/** Set only by a test; a normal run leaves every purchase unpaid. */
	public static boolean paid = false;

	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	public Message newMessage(String type) {
		return new TextMessage() {
			public void setAddress(String address) {
			}

			public void setPayloadText(String text) {
			}
		};
	}

	public void send(Message message) {
		if (!paid) {
			throw new SecurityException("purchase not paid");
		}
	}

	public void close() {
	}
}
