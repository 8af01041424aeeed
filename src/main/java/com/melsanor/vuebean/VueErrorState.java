package com.melsanor.vuebean;

/**
 * The parameter of state event 9002 for a failure: its error keys (the first names the error,
 * the others are its details or message arguments) and the exception behind it.
 */
public class VueErrorState
{
    private final String[] m_errors;
    private final Throwable m_detail;

    public VueErrorState(String[] errors, Throwable detail)
    {
        m_errors = errors;
        m_detail = detail;
    }

    /** The error key or detail at index, null past the end. */
    public String getError(int index)
    {
        // Only the upper bound is checked, so a negative index throws
        // ArrayIndexOutOfBoundsException.
        return index < m_errors.length ? m_errors[index] : null;
    }

    public int getErrorCount()
    {
        return m_errors.length;
    }

    public Throwable getErrorDetail()
    {
        return m_detail;
    }
}
