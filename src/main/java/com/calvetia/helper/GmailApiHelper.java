package com.calvetia.helper;

import com.google.api.client.util.Base64;
import com.google.api.services.gmail.Gmail;
import com.google.api.services.gmail.model.ListMessagesResponse;
import com.google.api.services.gmail.model.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Reads and sends mail through the Gmail API.
 */
public class GmailApiHelper {

    /**
     * @return the newest message of the mailbox, fetched raw and parsed, or null when it is empty
     */
    public static MimeMessage getLatestMessage(Gmail service, String userId)
            throws IOException, MessagingException {
        // One result is requested, so "latest" depends on the order in which the list call returns
        // ids.
        ListMessagesResponse list = service.users().messages().list(userId)
                .setMaxResults(1L).execute();
        // getMessages is null, not empty, when the mailbox holds no messages, hence both checks.
        if (list.getMessages() == null || list.getMessages().isEmpty()) return null;
        // The raw format returns the whole message as URL-safe Base64, which MimeMessage parses
        // after decoding.
        Message message = service.users().messages()
                .get(userId, list.getMessages().get(0).getId()).setFormat("raw").execute();
        return new MimeMessage(Session.getDefaultInstance(new Properties()),
                new ByteArrayInputStream(Base64.decodeBase64(message.getRaw())));
    }

    /**
     * Sends a plain text mail; to and cc may hold several addresses separated by commas.
     */
    public static Message sendMessage(Gmail service, String from, String subject, String to,
            String cc, String body) throws IOException, MessagingException {
        MimeMessage mimeMessage = new MimeMessage(Session.getDefaultInstance(new Properties()));
        mimeMessage.setFrom(new InternetAddress(from));
        // parse splits a comma-separated list and throws AddressException, a MessagingException,
        // on a malformed address.
        mimeMessage.setRecipients(javax.mail.Message.RecipientType.TO, InternetAddress.parse(to));
        if (cc != null && !cc.isEmpty()) {
            mimeMessage.setRecipients(javax.mail.Message.RecipientType.CC, InternetAddress.parse(cc));
        }
        mimeMessage.setSubject(subject, "UTF-8");
        mimeMessage.setText(body, "UTF-8");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        mimeMessage.writeTo(bytes);
        Message message = new Message();
        // The API expects the raw message in URL-safe Base64.
        message.setRaw(Base64.encodeBase64URLSafeString(bytes.toByteArray()));
        // Sent as the authorized account ("me"); the From header is whatever the caller passes.
        return service.users().messages().send("me", message).execute();
    }
}
