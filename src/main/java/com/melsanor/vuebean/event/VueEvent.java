package com.melsanor.vuebean.event;

/**
 * An event of a bean or frame: kind 1 file, 2 view, 3 markup, 4 state (which listener gets it),
 * the event id within the kind, its source and an optional parameter.
 */
public class VueEvent
{
    /**
     * The kind picks the listener interface: 1 VueFileListener, 2 VueViewListener, 3
     * VueMarkupListener, 4 VueStateListener.
     */
    private final int m_kind;
    private final int m_event;
    private final Object m_source;
    private final Object m_parameter;

    public VueEvent(int kind, int event, Object source)
    {
        this(kind, event, source, null);
    }

    public VueEvent(int kind, int event, Object source, Object parameter)
    {
        m_kind = kind;
        m_event = event;
        m_source = source;
        m_parameter = parameter;
    }

    /** 1 file, 2 view, 3 markup, 4 state. */
    public int getKind()
    {
        return m_kind;
    }

    public int getEvent()
    {
        return m_event;
    }

    public Object getSource()
    {
        return m_source;
    }

    public Object getParameter()
    {
        return m_parameter;
    }

    public String toString()
    {
        // The source is left out, so the text does not depend on the source's toString.
        return "VueEvent[" + m_kind + "," + m_event + "," + m_parameter + "]";
    }
}
