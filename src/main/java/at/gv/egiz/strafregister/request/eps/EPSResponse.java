package at.gv.egiz.strafregister.request.eps;

import java.security.MessageDigest;

/**
 * Payment confirmation of the EPS handler. It posts
 * <ul>
 * <li>paymentconfirmation: base64 (UTF-8) of
 * <pre>
 * &lt;EPSConfirmation&gt;
 *   &lt;RemittanceIdentifier/&gt;&lt;StatusCode&gt;OK|VOK|NOK&lt;/StatusCode&gt;
 *   (optional, shown only) &lt;BankId/&gt;&lt;Amount/&gt;&lt;Currency/&gt;&lt;PaymentReferenceIdentifier/&gt;&lt;Timestamp/&gt;
 * &lt;/EPSConfirmation&gt;
 * </pre></li>
 * <li>paymentconfirmationtoken: the payment token of the request, unchanged</li>
 * <li>hmac_hex: HMAC-SHA256 (lower-case hex) of paymentconfirmation + "." + paymentconfirmationtoken</li>
 * </ul>
 */
public class EPSResponse {

	private String remittanceIdentifier = null;
	private String statusCode = null;

	/**
	 * Checks the HMAC with the key, reads the confirmation and checks that it
	 * is for the remittance identifier of the token.
	 */
	public EPSResponse(String paymentConfirmation, String paymentConfirmationToken, String hmacHex, String key)
			throws EPSClientException {
		// A null key passes this check. hmacHex then throws IllegalStateException, not
		// EPSClientException.
		if (paymentConfirmation == null || paymentConfirmationToken == null || hmacHex == null) {
			throw new EPSClientException("EPS confirmation incomplete");
		}
		// The HMAC covers both values as posted, before decoding, joined by a dot.
		String expected = EPSRequest.hmacHex(key, paymentConfirmation + "." + paymentConfirmationToken);
		// A constant-time comparison. The received value is trimmed and lower-cased, so upper-case
		// hex is accepted as well.
		if (!MessageDigest.isEqual(expected.getBytes(), hmacHex.trim().toLowerCase().getBytes())) {
			throw new EPSClientException("EPS confirmation: HMAC does not match");
		}
		// Parsed only after the HMAC has matched.
		String[] confirmation = EPSRequest.readBase64XML(paymentConfirmation,
				new String[] { "RemittanceIdentifier", "StatusCode" });
		String[] token = EPSRequest.readBase64XML(paymentConfirmationToken,
				new String[] { "RemittanceIdentifier" });
		remittanceIdentifier = confirmation[0];
		statusCode = confirmation[1];
		// Ties the confirmation to this request's token. A confirmation without
		// RemittanceIdentifier also fails here.
		if (remittanceIdentifier == null || !remittanceIdentifier.equals(token[0])) {
			throw new EPSClientException("EPS confirmation is not for the payment token's remittance identifier");
		}
		// NOK is accepted here. Callers must read getStatusCode to tell a failed payment from a
		// paid one.
		if (!"OK".equals(statusCode) && !"VOK".equals(statusCode) && !"NOK".equals(statusCode)) {
			throw new EPSClientException("EPS confirmation: unknown status code " + statusCode);
		}
	}

	public String getRemittanceIdentifier() {
		return remittanceIdentifier;
	}

	public String getStatusCode() {
		return statusCode;
	}
}
