package com.melsanor.vuebean.event;

/**
 * A change of a bean's model: its type, the entity or entities changed (target) and what changed
 * (argument) and the model it happened in (source); inheritable changes apply to the targets'
 * children too.
 */
public class VueModelEvent
{
    private final int m_type;
    private final Object m_source;
    /**
     * Typed Object so that it can hold either a single entity or several.
     */
    private final Object m_target;
    private final Object m_argument;
    private final boolean m_inheritable;

    public VueModelEvent(int type, Object source, Object target)
    {
        // Carries no argument and is not inheritable, so it applies to the targets only and not to
        // their children.
        this(type, source, target, null, false);
    }

    public VueModelEvent(int type, Object source, Object target, Object argument)
    {
        // Not inheritable: the change applies to the targets only.
        this(type, source, target, argument, false);
    }

    public VueModelEvent(int type, Object source, Object target, Object argument, boolean inheritable)
    {
        m_type = type;
        m_source = source;
        m_target = target;
        m_argument = argument;
        m_inheritable = inheritable;
    }

    public int getType()
    {
        return m_type;
    }

    public Object getSource()
    {
        return m_source;
    }

    public Object getTarget()
    {
        return m_target;
    }

    public Object getArgument()
    {
        return m_argument;
    }

    public boolean isInheritable()
    {
        return m_inheritable;
    }

    public String toString()
    {
        // The source is left out, so the text does not depend on the model's toString.
        return "VueModelEvent[" + m_type + "," + m_target + "," + m_argument + "]";
    }
}
