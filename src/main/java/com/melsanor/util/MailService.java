package com.melsanor.util;

import java.awt.Desktop;
import java.net.URI;
import java.net.URLEncoder;

/** Sends a mail through the user's mail program (a mailto: URI handed to the desktop). */
public class MailService
{
    /** Reports a failure instead of throwing it. */
    public static void send(Mail mail)
    {
        try {
            String uri = "mailto:" + encode(mail.getTo()) + "?subject=" + encode(mail.getSubject())
                + "&body=" + encode(mail.getText());
            // Throws UnsupportedOperationException where the desktop cannot mail; the catch below
            // reports it.
            Desktop.getDesktop().mail(new URI(uri));
        } catch (Exception e) {
            Messages.error("Cannot send mail to " + mail.getTo(), e);
        }
    }

    /** URL-encodes for a mailto: URI (spaces as %20, ',' and '@' kept). */
    private static String encode(String s) throws java.io.UnsupportedEncodingException
    {
        if (s == null)
            return "";
        // URLEncoder produces form encoding, where '+' stands for a space, but mailto needs %20.
        // Example: "a b@c" gives "a%20b@c".
        return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("%40", "@").replace("%2C", ",");
    }
}
