package com.bravefen.entities.tenant;

/**
 * A tenant, as a record names it.
 */
public class Tenant {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
