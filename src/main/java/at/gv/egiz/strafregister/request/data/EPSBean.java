/*
 * Carries the values of the payment page as a serializable bean with a no-argument constructor:
 * the handler address, the payment token and its HMAC in hex, plus a title and a message. Every
 * field starts null and is filled one at a time through its setter, with no check on any value.
 */
package at.gv.egiz.strafregister.request.data;

import java.io.Serializable;

/**
 * Data of the payment page: the payment token and its HMAC, posted to the EPS handler.
 */
public class EPSBean implements Serializable {
	private String eps2handlerurl = null;
	private String hmac_hex = null;
	private String paymenttoken = null;
	private String titel = null;
	private String message = null;

	public EPSBean() {
		super();
	}

	public String getEps2handlerurl() {
		return eps2handlerurl;
	}

	public void setEps2handlerurl(String eps2handlerurl) {
		this.eps2handlerurl = eps2handlerurl;
	}

	public String getHmac_hex() {
		return hmac_hex;
	}

	public void setHmac_hex(String hmac_hex) {
		this.hmac_hex = hmac_hex;
	}

	public String getPaymenttoken() {
		return paymenttoken;
	}

	public void setPaymenttoken(String paymenttoken) {
		this.paymenttoken = paymenttoken;
	}

	public String getTitel() {
		return titel;
	}

	public void setTitel(String titel) {
		this.titel = titel;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
