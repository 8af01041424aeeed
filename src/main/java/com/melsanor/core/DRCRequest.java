package com.melsanor.core;

import java.io.Serializable;

/** A design rule check of an ECAD design: the rules to check and their limits (Integer or Double). */
public class DRCRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String[] rules;
    private Object[] limits;

    /**
     * Each limit is an Integer or a Double; both arrays are kept as given.
     */
    public DRCRequest(String[] rules, Object[] limits) {
        this.rules = rules;
        this.limits = limits;
    }

    public String[] getRules() {
        return rules;
    }

    public Object[] getLimits() {
        return limits;
    }
}
