/* Stand-in for A-SIT's asit.not.signature.IssueHelper: signs a filled notification (MOA-SS), renders it to PDF
   (the project's FOP converter) and, when the receiver data say so, delivers it (MOA-ZS). */
package asit.not.signature;

import asit.common.Utils;

import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.moazs.MOAZSClient;
import asit.moa.client.sign.CreateSignatureClient;
import asit.not.NotificationException;
import asit.not.config.storage.StoreConfiguration;
import asit.not.store.data.Attachment;
import asit.not.template.Template;

import at.gv.egiz.strafregister.pdf.PDFConverter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class IssueHelper {

    /**
     * Issues the notification: the outcome is put into <code>receiver</code> as an {@link IssueResult}; a failure to
     * sign or to deliver is caught there, not thrown. <code>gz</code> is the delivery's id (Geschaeftszahl).
     */
    public static void issueDocument(StoreConfiguration store, ReceiverData receiver, String gz,
            Template template, asit.not.store.data.Template stored, InputStream pdfStyleSheet,
            HttpServletRequest request, List attachments) {
        IssueResult result = new IssueResult();
        receiver.setIssueResult(result);
        String signatureValue;
        try {
            Document doc = Utils.createEmptyDocumentNS();
            String time = NotificationUtils.formatSigningTime(new Date());
            Element signed = NotificationUtils.createSignedNotification(doc, template.toElement(doc), time);
            doc.appendChild(signed);
            CreateSignatureClient signer = stored.getSignatureProfile().getMoassProfile().getMOASSClient();
            if (signer == null) {
                throw new NotificationException("Der MOA-SS Client ist nicht verfuegbar.");
            }
            byte[] value = signer.sign(NotificationUtils.canonicalize(signed));
            signatureValue = Base64.getMimeEncoder(64, new byte[] {'\n'}).encodeToString(value);
            Element valueElement = doc.createElementNS(null, "signatureValue");
            valueElement.appendChild(doc.createTextNode(signatureValue));
            signed.appendChild(valueElement);
            result.setSignedNotification(NotificationUtils.serialize(signed));
        } catch (Exception e) {
            result.setSignatureException(e);
            return;
        }
        if (!receiver.isSendElectronic()) {
            return;
        }
        try {
            if (receiver.isSendEMail() || receiver.isSendHtml()) {
                throw new NotificationException("E-Mail- und HTML-Ausfertigungen werden nicht angeboten.");
            }
            MOAZSClient zs = stored.getSignatureProfile().getMoazsProfile().getMOAZSClient();
            if (zs == null) {
                throw new NotificationException("Der MOA-ZS Client ist nicht verfuegbar.");
            }
            byte[] xml = result.getSignedNotification();
            if (receiver.isSendXml()) {
                zs.addDocument(gz + ".xml", "text/xml", xml);
            }
            if (receiver.isSendPDF()) {
                byte[] pdf = new PDFConverter().transform(new ByteArrayInputStream(xml), pdfStyleSheet);
                zs.addDocument(gz + ".pdf", "application/pdf", pdf);
            }
            if (receiver.isSendXsl()) {
                String id = stored.getStyleSheetProfile().getId();
                InputStream xsl = store.getStyleSheetStore().getLatestHistory(id).getStyleSheetStream(signatureValue);
                zs.addDocument(gz + ".xsl", "text/xml", xsl.readAllBytes());
            }
            for (Iterator i = attachments.iterator(); i.hasNext();) {
                Attachment a = (Attachment) i.next();
                zs.addDocument(a.getFileName(), a.getMimeType(), a.getFileData());
            }
            asit.not.store.address.Adressat from = receiver.getAdressat();
            Adressat to = new Adressat();
            to.setAInternetAdress(from.getEmail());
            to.setIdentifications(from.getIdentifications());
            result.setDeliveryResponse(zs.deliver(gz, to, receiver.isSendRSa()));
        } catch (Exception e) {
            result.setDeliveryException(e);
        }
    }
}
