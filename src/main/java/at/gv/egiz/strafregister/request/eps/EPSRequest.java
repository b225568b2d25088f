/*
 * Builds the EPS payment token from five settable fields and signs it. getPaymentToken requires
 * every field to be non-blank, writes each one trimmed and XML-escaped in a fixed order inside one
 * root element, checks that the amount parses as a decimal and returns the UTF-8 bytes in base64;
 * getHMACHex passes that token through hmacHex. The package-level helpers hmacHex and
 * readBase64XML are shared with the confirmation side, which recomputes the HMAC and reads
 * elements back out of base64 XML.
 */
package at.gv.egiz.strafregister.request.eps;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * EPS payment request. The payment token is the base64 encoding (UTF-8) of
 * <pre>
 * &lt;EPSPaymentToken&gt;
 *   &lt;BankId/&gt;&lt;ProcedureId/&gt;&lt;RemittanceIdentifier/&gt;&lt;Amount/&gt;&lt;Currency/&gt;
 * &lt;/EPSPaymentToken&gt;
 * </pre>
 * and is sent to the EPS handler together with its HMAC-SHA256 (lower-case hex).
 */
public class EPSRequest {

	/**
	 * The JCE name used both for Mac.getInstance and for the key spec, so the two always agree.
	 */
	public static final String HMAC_ALGORITHM = "HmacSHA256";

	private String bankId = null;
	private String procedureId = null;
	private String remittanceIdentifier = null;
	private String amount = null;
	private String currency = null;

	public void setBankId(String bankId) {
		this.bankId = bankId;
	}

	public void setProcedureId(String procedureId) {
		this.procedureId = procedureId;
	}

	public void setRemittanceIdentifier(String remittanceIdentifier) {
		this.remittanceIdentifier = remittanceIdentifier;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	/**
	 * Fields are checked in this order, so when several are blank the message names the first one,
	 * e.g. BankId before Amount.
	 */
	public String getPaymentToken() throws EPSClientException {
		String[][] fields = {
				{ "BankId", bankId },
				{ "ProcedureId", procedureId },
				{ "RemittanceIdentifier", remittanceIdentifier },
				{ "Amount", amount },
				{ "Currency", currency } };
		StringBuffer xml = new StringBuffer("<EPSPaymentToken>");
		for (int i = 0; i < fields.length; i++) {
			// Whitespace-only counts as missing; the trim below also keeps leading and trailing
			// blanks out of the token.
			if (fields[i][1] == null || fields[i][1].trim().length() == 0) {
				throw new EPSClientException("EPS payment token: " + fields[i][0] + " missing");
			}
			xml.append('<').append(fields[i][0]).append('>')
				.append(escape(fields[i][1].trim()))
				.append("</").append(fields[i][0]).append('>');
		}
		xml.append("</EPSPaymentToken>");
		try {
			// Only validates: the parsed value is discarded and the trimmed text goes into the
			// token as written, so 10.50 stays 10.50. This runs after the loop, so a blank amount
			// is reported as missing, not as not a number.
			new BigDecimal(amount.trim());
			// The basic encoder gives one line with no breaks, which matters because the HMAC is
			// computed over this exact string.
			return Base64.getEncoder().encodeToString(xml.toString().getBytes("UTF-8"));
		} catch (NumberFormatException e) {
			throw new EPSClientException("EPS payment token: amount is not a number: " + amount, e);
		} catch (UnsupportedEncodingException e) {
			throw new EPSClientException("EPS payment token cannot be encoded", e);
		}
	}

	/**
	 * HMAC of the payment token with the given key, in lower-case hex; null
	 * when no token can be made (getPaymentToken then says why).
	 */
	public String getHMACHex(String key) {
		// Swallows the reason: callers must treat null as failure and call getPaymentToken
		// themselves to learn why. A null key is not caught here and surfaces as
		// IllegalStateException.
		try {
			return hmacHex(key, getPaymentToken());
		} catch (EPSClientException e) {
			return null;
		}
	}

	static String hmacHex(String key, String data) {
		// A null key is a configuration error and is reported unchecked rather than as
		// EPSClientException.
		if (key == null) {
			throw new IllegalStateException("no HMAC key (request/eps.hmac.key)");
		}
		try {
			Mac mac = Mac.getInstance(HMAC_ALGORITHM);
			// The key string's UTF-8 bytes are the raw HMAC key, so both sides must encode the key
			// the same way.
			mac.init(new SecretKeySpec(key.getBytes("UTF-8"), HMAC_ALGORITHM));
			byte[] hmac = mac.doFinal(data.getBytes("UTF-8"));
			StringBuffer hex = new StringBuffer();
			for (int i = 0; i < hmac.length; i++) {
				// Each byte gives two hex digits, high nibble first; the masks undo sign
				// extension, e.g. byte -1 gives ff. Character.forDigit yields lower-case letters,
				// so the 32-byte MAC becomes 64 lower-case characters.
				hex.append(Character.forDigit((hmac[i] >> 4) & 0xf, 16))
					.append(Character.forDigit(hmac[i] & 0xf, 16));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(HMAC_ALGORITHM + " not available", e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Parses base64-encoded XML without DTDs and returns the text of the named elements. */
	static String[] readBase64XML(String base64, String[] elements) throws EPSClientException {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Rejecting any DOCTYPE stops entity expansion and external lookups in posted data; if
			// the parser does not support this feature, setFeature throws and the catch below
			// turns it into EPSClientException.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// The MIME decoder tolerates line breaks in the posted base64.
			Document doc = dbf.newDocumentBuilder().parse(
					new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64.trim())));
			String[] values = new String[elements.length];
			for (int i = 0; i < elements.length; i++) {
				NodeList nl = doc.getDocumentElement().getElementsByTagName(elements[i]);
				// A missing element gives null rather than an error; with duplicates the first in
				// document order wins. Lookup is by tag name as written, without namespaces.
				values[i] = nl.getLength() == 0 ? null : nl.item(0).getTextContent().trim();
			}
			return values;
		} catch (Exception e) {
			throw new EPSClientException("EPS data cannot be read: " + e.getMessage(), e);
		}
	}

	private static String escape(String s) {
		// Ampersand is replaced first; replacing it later would double-escape the entities just
		// produced, e.g. < would end up as &amp;lt;.
		return s.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");
	}
}
