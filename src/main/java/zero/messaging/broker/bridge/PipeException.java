package zero.messaging.broker.bridge;

/**
 * Generic exception thrown by the bridge.
 */
public class PipeException extends Exception {

	protected PipeException(String message) {
		super(message);
	}
	protected PipeException(String message, Throwable cause) {
		super(message, cause);
	}

}
