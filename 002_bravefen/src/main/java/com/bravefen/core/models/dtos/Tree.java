/*
 * Contract for a DTO node that keeps a list of child DTOs and can add to it.
 */
package com.bravefen.core.models.dtos;

import java.util.List;

public interface Tree<S extends BaseDTO> {

	void addChild(S child);

	List<S> getChilds();

	void setChilds(List<S> childs);
}
