/* Stand-in for A-SIT's asit.not.signature.ReceiverData: the receiver of a notification, what is sent to them,
   and (after IssueHelper.issueDocument) the IssueResult. */
package asit.not.signature;

import asit.not.store.address.Adressat;

public class ReceiverData {

    private Adressat adressat;
    private boolean sendElectronic;
    private boolean sendEMail;
    private boolean sendPDF;
    private boolean sendRSa;
    private boolean sendXml;
    private boolean sendXsl;
    private boolean sendHtml;
    private IssueResult issueResult;

    public void setAdressat(Adressat adressat) {
        this.adressat = adressat;
    }

    /** Deliver through MOA-ZS at all. */
    public void setSendElectronic(boolean sendElectronic) {
        this.sendElectronic = sendElectronic;
    }

    /** An e-mail copy (not offered by this stand-in: issuing reports it as a delivery error). */
    public void setSendEMail(boolean sendEMail) {
        this.sendEMail = sendEMail;
    }

    /** Deliver the PDF rendering. */
    public void setSendPDF(boolean sendPDF) {
        this.sendPDF = sendPDF;
    }

    /** Delivery with proof of receipt (RSa): the delivery service sends its notification (ZUSE receipt). */
    public void setSendRSa(boolean sendRSa) {
        this.sendRSa = sendRSa;
    }

    /** Deliver the signed XML notification. */
    public void setSendXml(boolean sendXml) {
        this.sendXml = sendXml;
    }

    /** Deliver the template's HTML stylesheet, with the signature value filled in. */
    public void setSendXsl(boolean sendXsl) {
        this.sendXsl = sendXsl;
    }

    /** An HTML rendering (not offered by this stand-in: issuing reports it as a delivery error). */
    public void setSendHtml(boolean sendHtml) {
        this.sendHtml = sendHtml;
    }

    public IssueResult getIssueResult() {
        return issueResult;
    }

    Adressat getAdressat() {
        return adressat;
    }

    boolean isSendElectronic() {
        return sendElectronic;
    }

    boolean isSendEMail() {
        return sendEMail;
    }

    boolean isSendPDF() {
        return sendPDF;
    }

    boolean isSendRSa() {
        return sendRSa;
    }

    boolean isSendXml() {
        return sendXml;
    }

    boolean isSendXsl() {
        return sendXsl;
    }

    boolean isSendHtml() {
        return sendHtml;
    }

    void setIssueResult(IssueResult issueResult) {
        this.issueResult = issueResult;
    }
}
