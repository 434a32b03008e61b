package com.bravefen.core.documents;

/**
 * Base of the Mongo documents: activo false marks a logically deleted document.
 */
public class BaseDocument {

    private Boolean activo;

    public Boolean getActivo() { return activo; }

    public void setActivo(Boolean activo) { this.activo = activo; }
}
