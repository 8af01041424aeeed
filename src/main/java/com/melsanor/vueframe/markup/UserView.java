package com.melsanor.vueframe.markup;

/** A view the user named in a markup: its id and the number of the view it shows. */
public class UserView {
    private final String m_name;
    private final int m_id;
    private final int m_viewNumber;

    /**
     * All three values are fixed here; a UserView never changes afterwards.
     */
    public UserView(String name, int id, int viewNumber) {
        m_name = name;
        m_id = id;
        m_viewNumber = viewNumber;
    }

    public String getName() { return m_name; }
    public int getId() { return m_id; }
    public int getViewNumber() { return m_viewNumber; }
}
