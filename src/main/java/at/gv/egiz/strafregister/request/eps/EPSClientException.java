package at.gv.egiz.strafregister.request.eps;

/**
 * A payment token cannot be made, or a payment confirmation is not valid.
 */
public class EPSClientException extends Exception {

	public EPSClientException(String message) {
		super(message);
	}

	/**
	 * Keeps the underlying parse, number or encoding failure as the cause.
	 */
	public EPSClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
