/*
 * Empty serializable base class for page models, with no fields of its own.
 */
package com.bravefen.core.models.pages;

import java.io.Serializable;

public class BaseModel implements Serializable {

	private static final long serialVersionUID = 1L;

}
