package com.bravefen.core.models;

import java.io.Serializable;

/**
 * One entry of a choice list: the label shown, the value behind it and whether it is active.
 */
public class Option<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    private T value;

    private String label;

    private Boolean active;

    public T getValue() { return value; }

    public void setValue(T value) { this.value = value; }

    public String getLabel() { return label; }

    public void setLabel(String label) { this.label = label; }

    public Boolean getActive() { return active; }

    public void setActive(Boolean active) { this.active = active; }
}
