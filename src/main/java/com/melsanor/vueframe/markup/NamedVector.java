/*
 * A raw Vector that also carries a name; only the constructor rejects null, so setName can still
 * clear the name.
 */
package com.melsanor.vueframe.markup;

import java.util.Vector;

public class NamedVector extends Vector
{
    private String name;
    
    public NamedVector(final String name) {
        this.name = name;
        if (this.name == null) {
            throw new IllegalArgumentException();
        }
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public String getName() {
        return this.name;
    }
}
