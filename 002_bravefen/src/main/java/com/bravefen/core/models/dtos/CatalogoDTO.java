/*
 * Plain catalogue entry passed between layers. Each field is a private value exposed by a matching
 * getter and setter, and it holds whatever the mapper or caller sets, with no checks.
 * CatalogoTreeDTO copies these values by property name through BeanUtils, so a field without a
 * public getter and setter pair would not carry over into the tree node.
 */
package com.bravefen.core.models.dtos;

public class CatalogoDTO extends BaseDTO {

  private static final long serialVersionUID = 7178466251285975297L;

  private String id;

  private String discriminador;

  private String discriminadorPadre;

  private String descripcion;

  /**
   * Boxed Boolean, so it is null until set, and callers must handle that case apart from false;
   * the same holds for administrable.
   */
  private Boolean cargaAutomatica;

  private String valor;

  private String nombre;

  private Boolean administrable;

  public String getDiscriminador() {
    return discriminador;
  }

  public void setDiscriminador(String discriminador) {
    this.discriminador = discriminador;
  }

  public String getDiscriminadorPadre() {
    return discriminadorPadre;
  }

  public void setDiscriminadorPadre(String discriminadorPadre) {
    this.discriminadorPadre = discriminadorPadre;
  }

  public String getDescripcion() {
    return descripcion;
  }

  public void setDescripcion(String descripcion) {
    this.descripcion = descripcion;
  }

  public Boolean getCargaAutomatica() {
    return cargaAutomatica;
  }

  public void setCargaAutomatica(Boolean cargaAutomatica) {
    this.cargaAutomatica = cargaAutomatica;
  }

  public String getValor() {
    return valor;
  }

  public void setValor(String valor) {
    this.valor = valor;
  }

  public String getNombre() {
    return nombre;
  }

  public void setNombre(String nombre) {
    this.nombre = nombre;
  }

  public Boolean getAdministrable() {
    return administrable;
  }

  public void setAdministrable(Boolean administrable) {
    this.administrable = administrable;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

}
