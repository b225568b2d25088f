/* Stand-in for A-SIT's asit.moa.client.deliver.mail.MailDeliveryClient: sends a plain text mail with JavaMail
   through the SMTP host ("host" or "host:port") given to sendRequest. */
package asit.moa.client.deliver.mail;

import asit.moa.client.deliver.address.Adressat;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public class MailDeliveryClient {

    private String subject;
    private String text;
    private Adressat receiver;
    private String smtpHost;
    private String sender;
    private String senderAddress;

    public void setMailSubject(String subject) {
        this.subject = subject;
    }

    public void setMailText(String text) {
        this.text = text;
    }

    public void setReceiver(Adressat receiver) {
        this.receiver = receiver;
    }

    /** Names the SMTP host ("host" or "host:port") that {@link #deliver()} sends through. */
    public void sendRequest(String smtpHost) {
        this.smtpHost = smtpHost;
    }

    public void setMailSender(String sender) {
        this.sender = sender;
    }

    public void setMailSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
    }

    /** Sends the mail. */
    public void deliver() throws MessagingException, UnsupportedEncodingException {
        Properties props = new Properties();
        int colon = smtpHost.lastIndexOf(':');
        props.put("mail.smtp.host", colon < 0 ? smtpHost : smtpHost.substring(0, colon));
        props.put("mail.smtp.port", colon < 0 ? "25" : smtpHost.substring(colon + 1));
        MimeMessage message = new MimeMessage(Session.getInstance(props));
        message.setFrom(new InternetAddress(senderAddress, sender, "UTF-8"));
        message.setRecipient(Message.RecipientType.TO, new InternetAddress(receiver.getAInternetAdress(), true));
        message.setSubject(subject, "UTF-8");
        message.setText(text, "UTF-8");
        message.setSentDate(new Date());
        Transport.send(message);
    }
}
