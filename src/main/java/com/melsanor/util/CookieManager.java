package com.melsanor.util;

import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

/** A set of cookies, read from "name=value; ..." strings and Set-Cookie headers, sent as a Cookie header. */
public class CookieManager
{
    /**
     * Name to value. A name occurs once, so a later cookie replaces an earlier one. Header order
     * follows the Hashtable's key order.
     */
    private final Hashtable m_cookies = new Hashtable();

    public CookieManager()
    {
    }

    public CookieManager(String cookies)
    {
        merge(cookies);
    }

    /** Adds or replaces the cookies of a "name=value; name=value" string. */
    public void merge(String cookies)
    {
        // A null string adds nothing.
        if (cookies == null)
            return;
        StringTokenizer pairs = new StringTokenizer(cookies, ";");
        while (pairs.hasMoreTokens())
            mergePair(pairs.nextToken());
    }

    private void mergePair(String pair)
    {
        int i = pair.indexOf('=');
        // A token without '=' becomes a cookie with an empty value. Names that are blank after
        // trimming are dropped.
        String name = (i < 0 ? pair : pair.substring(0, i)).trim();
        if (name.length() > 0)
            m_cookies.put(name, i < 0 ? "" : pair.substring(i + 1).trim());
    }

    public void setCookie(String name, String value)
    {
        m_cookies.put(name, value);
    }

    public void removeCookie(String name)
    {
        m_cookies.remove(name);
    }

    /** The cookie names. */
    public Enumeration getCookies()
    {
        return m_cookies.keys();
    }

    public String getCookieString()
    {
        StringBuffer sb = new StringBuffer();
        for (Enumeration e = m_cookies.keys(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            if (sb.length() > 0)
                sb.append("; ");
            sb.append(name).append('=').append(m_cookies.get(name));
        }
        return sb.toString();
    }

    /** Sends the cookies with the request of conn. */
    public void setConnectionCookies(URLConnection conn)
    {
        // With no cookies, no Cookie header is set at all.
        if (!m_cookies.isEmpty())
            conn.setRequestProperty("Cookie", getCookieString());
    }

    /** Takes the name=value part of each Set-Cookie header of the response of conn. */
    public void mergeConnectionCookies(URLConnection conn)
    {
        // Index 0 holds the status line in HttpURLConnection, so the scan starts at 1. It stops at
        // the first index that has neither a key nor a value.
        for (int i = 1; ; i++) {
            String key = conn.getHeaderFieldKey(i);
            String value = conn.getHeaderField(i);
            if (key == null && value == null)
                break;
            if ("Set-Cookie".equalsIgnoreCase(key) && value != null) {
                // Only the name=value part before the first ';' is kept; attributes such as Path
                // or Expires are dropped.
                int end = value.indexOf(';');
                mergePair(end < 0 ? value : value.substring(0, end));
            }
        }
    }
}
