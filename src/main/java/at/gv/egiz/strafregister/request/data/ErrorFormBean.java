package at.gv.egiz.strafregister.request.data;

import java.io.Serializable;

/**
 * Data of the error page: message, title and the link back to the start.
 */
public class ErrorFormBean implements Serializable {
	private String serverurl = null;
	private String context = null;
	private String message = null;
	private String titel = null;

	/**
	 * Values are fixed here. There are no setters, so a page shows them as given, and any of them
	 * may be null.
	 */
	public ErrorFormBean(String serverurl, String context, String message, String titel) {
		this.serverurl = serverurl;
		this.context = context;
		this.message = message;
		this.titel = titel;
	}

	public String getServerurl() {
		return serverurl;
	}

	public String getContext() {
		return context;
	}

	public String getMessage() {
		return message;
	}

	public String getTitel() {
		return titel;
	}
}
