package com.melsanor.smaction;

//Simple class to store the name, value and page of a view
class ViewInfo
{
    private String name;
    private Object value;
    private int page;

    public ViewInfo(String name, Object value,int page)
    {
        this.name = name;
        this.value = value;
        this.page = page;
    }

    public String getName()
    {
        return name;
    }

    public Object getValue()
    {
        return value;
    }

    public int getPage()
    {
        return page;
    }

    public String toString()
    {
        return name;
    }
}
