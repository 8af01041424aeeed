package com.melsanor.util;

/** A mail message to send: recipients (comma separated), subject and text. */
public class Mail
{
    /**
     * Any field may be null; MailService encodes null as an empty string.
     */
    private final String m_to;
    private final String m_subject;
    private final String m_text;

    public Mail(String to, String subject, String text)
    {
        m_to = to;
        m_subject = subject;
        m_text = text;
    }

    public String getTo() { return m_to; }

    public String getSubject() { return m_subject; }

    public String getText() { return m_text; }
}
