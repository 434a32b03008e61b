package com.bravefen.core.models.dtos;

import java.io.Serializable;
import java.util.Date;

/**
 * Base of the DTOs: when it was created and last updated, and whether it is active.
 */
public class BaseDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Date created;

    private Date updated;

    private Boolean activo;

    public Date getCreated() { return created; }

    public void setCreated(Date created) { this.created = created; }

    public Date getUpdated() { return updated; }

    public void setUpdated(Date updated) { this.updated = updated; }

    public Boolean getActivo() { return activo; }

    public void setActivo(Boolean activo) { this.activo = activo; }
}
