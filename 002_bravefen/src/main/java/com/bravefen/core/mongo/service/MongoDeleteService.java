/*
 * Generic delete flow for MongoDB-backed services. deleteById loads the document through
 * beforeDelete, then either marks it inactive and saves it or removes it, depending on isLogical,
 * and converts the outcome to a DTO through afterDelete. Every failure along the way, including a
 * missing record, reaches the caller as a TransaccionalException with the DELETE code.
 */
package com.bravefen.core.mongo.service;

import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.enumerations.ErrorResponseEnum;
import com.bravefen.core.exceptions.GlobalException;
import com.bravefen.core.exceptions.TransaccionalException;
import com.bravefen.core.mappers.BaseMapper;
import com.bravefen.core.models.dtos.BaseDTO;
import com.bravefen.core.services.CommonElementsService;

import java.util.Optional;

import org.springframework.data.mongodb.repository.MongoRepository;

public interface MongoDeleteService<D extends BaseDTO, I, E extends BaseDocument> extends CommonElementsService {

  /**
   * Indicates whether the delete is logical or not. A logical delete is a delete that sets the active field to false instead
   * of deleting the document.
   *
   * @return true if the delete is logical, false otherwise.
   */
  default boolean isLogical() {
    // Defaults to a logical delete, so records stay in the collection unless an implementor
    // overrides this.
    return true;
  }

  MongoRepository<E, I> getCrudRepository();

  BaseMapper<D, E> getMapperService();

  default D parser(E document) {
    return getMapperService().documentToDto(document);
  }

  default E parser(D dto) {
    return getMapperService().dtoToDocument(dto);
  }

  default E beforeDelete(I id) throws GlobalException {
    Optional<E> object = getCrudRepository().findById(id);
    // This "500" error is caught by deleteById and rewrapped, so callers see the DELETE code with
    // this text appended.
    if ( !object.isPresent())
      throw new GlobalException("500", "El registro a eliminar no fue encontrado");
    return object.get();
  }

  default D afterDelete(E data) throws GlobalException {
    return parser(data);
  }

  default D deleteById(I id) throws GlobalException {
    E data = null;
    try {
      data = beforeDelete(id);
      if( isLogical()) {
        // The saved copy replaces data, so afterDelete sees the document as stored with activo set
        // to false.
        data.setActivo(false);
        data = getCrudRepository().save(data);
      } else {
        // With a physical delete, afterDelete still receives the document as it was loaded before
        // removal.
        getCrudRepository().delete(data);
      }
      return afterDelete(data);
    } catch (Exception e) {
      throw new TransaccionalException(ErrorResponseEnum.DELETE.getCodigo(), ErrorResponseEnum.DELETE.getMensaje() + e.getMessage());
    }
  }
}
