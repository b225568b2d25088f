/*
 * Serializable bean for the Security-Layer pages. The four-argument constructor fixes the request,
 * data URL, session id and form action, which have getters only. The server address, context,
 * three BKU addresses, title and message are filled later through setters. The no-argument
 * constructor leaves all eleven fields null, so a page built from it has no request to send.
 */
package at.gv.egiz.strafregister.request.data;

import java.io.Serializable;

/**
 * Data of the pages that hand a Security-Layer request to the citizen card
 * environment (BKU), and of the final page.
 */
public class ResultSLFormBean implements Serializable {
	private String slrequest = null;
	private String dataurl = null;
	private String sessionid = null;
	private String action = null;
	private String serverurl = null;
	private String context = null;
	private String bkuurla1 = null;
	private String bkuurlsmartcard = null;
	private String bkuurlselected = null;
	private String titel = null;
	private String message = null;

	/**
	 * Leaves all fields null; because the request, data URL, session id and action have no
	 * setters, they stay null for the life of this object.
	 */
	public ResultSLFormBean() {
		super();
	}

	/**
	 * The four values given here cannot be changed later, since they have no setters; the
	 * remaining seven fields stay null until their setters run.
	 */
	public ResultSLFormBean(String slrequest, String dataurl, String sessionid, String action) {
		this.slrequest = slrequest;
		this.dataurl = dataurl;
		this.sessionid = sessionid;
		this.action = action;
	}

	public String getSlrequest() {
		return slrequest;
	}

	public String getDataurl() {
		return dataurl;
	}

	public String getSessionid() {
		return sessionid;
	}

	public String getAction() {
		return action;
	}

	public String getServerurl() {
		return serverurl;
	}

	public void setServerurl(String serverurl) {
		this.serverurl = serverurl;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getBkuurla1() {
		return bkuurla1;
	}

	public void setBkuurla1(String bkuurla1) {
		this.bkuurla1 = bkuurla1;
	}

	public String getBkuurlsmartcard() {
		return bkuurlsmartcard;
	}

	public void setBkuurlsmartcard(String bkuurlsmartcard) {
		this.bkuurlsmartcard = bkuurlsmartcard;
	}

	public String getBkuurlselected() {
		return bkuurlselected;
	}

	public void setBkuurlselected(String bkuurlselected) {
		this.bkuurlselected = bkuurlselected;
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
