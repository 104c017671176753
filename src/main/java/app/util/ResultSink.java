/*
 * Declares a holder that receives a Payload, can be cleared, and returns the payload it holds.
 */
package app.util;

import app.connection.Payload;

public interface ResultSink {
	void deliver(Payload payload);
	void clear();
	Payload getPayload();
}
