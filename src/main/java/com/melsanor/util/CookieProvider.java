package com.melsanor.util;

import java.io.IOException;

/** Source of the browser cookies (the applet); IOException when access is disallowed. */
public interface CookieProvider
{
    /**
     * The value of the named browser cookie. IOException when access is refused.
     */
    String getCookie(String name) throws IOException;

    void setCookie(String name, String value) throws IOException;

    /** All cookies as one "name=value; name=value" string. */
    String getCookies() throws IOException;
}
