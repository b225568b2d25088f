/* Stand-in for the MOA-ZS client asit.moa.client.deliver.moazs.MOAZSClient: delivers documents to a receiver by
   writing into the delivery folder (the default address) <id>.xml (the delivery), <id>.moazs.xml (the MOA-ZS
   notification) and, when a receipt is asked for and the delivery went through, <id>.zuse.xml (the delivery
   service's receipt). A receiver with an identification (vzbPK) is delivered at once ("Success"); one with only an
   e-mail address is handed on ("PartialSuccess"), and an invalid e-mail address fails in the MOA-ZS notification. */
package asit.moa.client.deliver.moazs;

import asit.common.Utils;
import asit.moa.client.deliver.address.Adressat;
import asit.moa.client.deliver.address.Identification;

import java.io.File;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class MOAZSClient {

    private String folder;
    private String senderProfile;
    private String keyIdentifier;
    private final List documents = new ArrayList();

    public void setDefaultAddress(String folder) {
        this.folder = folder;
    }

    public void setSenderData(String senderProfile, String keyIdentifier) {
        this.senderProfile = senderProfile;
        this.keyIdentifier = keyIdentifier;
    }

    /** Adds a document to the next delivery. */
    public void addDocument(String name, String mimeType, byte[] data) {
        documents.add(new Object[] {name, mimeType, data});
    }

    /** Delivers the added documents to <code>receiver</code>; <code>id</code> names the delivery (Geschaeftszahl). */
    public DeliveryResponse deliver(String id, Adressat receiver, boolean receipt) throws Exception {
        Identification[] ids = receiver.getIdentifications();
        if (ids == null) {
            ids = new Identification[0];
        }
        String email = receiver.getAInternetAdress();
        if (email != null && email.trim().length() == 0) {
            email = null;
        }
        if (ids.length == 0 && email == null) {
            throw new Exception("Zustellung " + id + ": kein Empfaenger (weder Identifikation noch E-Mail-Adresse).");
        }
        if (documents.isEmpty()) {
            throw new Exception("Zustellung " + id + ": keine Dokumente.");
        }
        File dir = new File(folder);
        dir.mkdirs();
        String time = OffsetDateTime.now().withNano(0).toString();
        Document doc = Utils.createEmptyDocumentNS();

        Element delivery = element(doc, "delivery", id, time);
        delivery.setAttribute("senderProfile", senderProfile == null ? "" : senderProfile);
        delivery.setAttribute("keyIdentifier", keyIdentifier == null ? "" : keyIdentifier);
        delivery.appendChild(receiverElement(doc, email, ids));
        for (int i = 0; i < documents.size(); i++) {
            Object[] d = (Object[]) documents.get(i);
            Element document = documentElement(doc, d);
            String base64 = Base64.getMimeEncoder(76, new byte[] {'\n'}).encodeToString((byte[]) d[2]);
            document.appendChild(doc.createTextNode(base64));
            delivery.appendChild(document);
        }
        write(delivery, new File(dir, id + ".xml"));

        String type = ids.length > 0 ? "Success" : "PartialSuccess";
        String error = null;
        if (ids.length == 0) {
            try {
                new InternetAddress(email, true).validate();
            } catch (AddressException e) {
                error = "Ungueltige E-Mail-Adresse " + email + ": " + e.getMessage();
            }
        }
        Element moazs = element(doc, "moazsNotification", id, time);
        moazs.appendChild(text(doc, "status", error == null ? type : "Error"));
        if (error != null) {
            Element e = text(doc, "error", error);
            e.setAttribute("code", "invalid-address");
            moazs.appendChild(e);
        }
        write(moazs, new File(dir, id + ".moazs.xml"));

        File receiptFile = new File(dir, id + ".zuse.xml");
        receiptFile.delete();
        if (error == null && receipt) {
            Element zuse = element(doc, "zuseNotification", id, time);
            zuse.appendChild(text(doc, "status", "0"));
            zuse.appendChild(receiverElement(doc, email, ids));
            for (int i = 0; i < documents.size(); i++) {
                zuse.appendChild(documentElement(doc, (Object[]) documents.get(i)));
            }
            write(zuse, receiptFile);
        }
        documents.clear();
        return new DeliveryResponse(type);
    }

    private static Element element(Document doc, String name, String id, String time) {
        Element e = doc.createElementNS(null, name);
        e.setAttribute("id", id);
        e.setAttribute("time", time);
        return e;
    }

    private static Element text(Document doc, String name, String text) {
        Element e = doc.createElementNS(null, name);
        e.appendChild(doc.createTextNode(text));
        return e;
    }

    private static Element receiverElement(Document doc, String email, Identification[] ids) {
        Element receiver = doc.createElementNS(null, "receiver");
        if (email != null) {
            receiver.appendChild(text(doc, "email", email));
        }
        for (int i = 0; i < ids.length; i++) {
            Element identification = text(doc, "identification", ids[i].getPValue());
            identification.setAttribute("type", ids[i].getPType());
            receiver.appendChild(identification);
        }
        return receiver;
    }

    private static Element documentElement(Document doc, Object[] d) {
        Element document = doc.createElementNS(null, "document");
        document.setAttribute("name", (String) d[0]);
        document.setAttribute("mimeType", (String) d[1]);
        return document;
    }

    private static void write(Element element, File file) throws Exception {
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        t.setOutputProperty(OutputKeys.INDENT, "yes");
        t.transform(new DOMSource(element), new StreamResult(file));
    }
}
