/*
 * Catalogue entry that can hold child entries, so flat CatalogoDTO values can be built into a
 * tree. fromOriginal creates an empty node and copies the original's bean properties onto it, and
 * addChild appends to the node's list of children.
 */
package com.bravefen.core.models.dtos;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.BeanUtils;

public class CatalogoTreeDTO extends CatalogoDTO implements Tree<CatalogoTreeDTO> {

  private static final long serialVersionUID = 8449080466569659450L;

  private List<CatalogoTreeDTO> childs;

  /**
   * Starting with an empty list lets addChild work without a prior setChilds call.
   */
  public CatalogoTreeDTO() {
    this.childs = new ArrayList<>();
  }

  @Override
  public void addChild(CatalogoTreeDTO child) {
    this.getChilds().add(child);
  }

  public static CatalogoTreeDTO fromOriginal(CatalogoDTO original) {
    CatalogoTreeDTO catalogoTreeDTO = new CatalogoTreeDTO();
    try {
      BeanUtils.copyProperties(catalogoTreeDTO, original);
    } catch (IllegalAccessException | InvocationTargetException e) {
      e.printStackTrace();
    }
    return catalogoTreeDTO;
  }

  @Override
  public List<CatalogoTreeDTO> getChilds() {
    return childs;
  }

  @Override
  public void setChilds(List<CatalogoTreeDTO> childs) {
    this.childs = childs;
  }

}
