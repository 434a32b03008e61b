/*
 * Contract for converting between DTOs and stored documents, one at a time or as lists. The Mongo
 * create, delete, list and option services reach it through getMapperService for every conversion.
 */
package com.bravefen.core.mappers;

import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.models.dtos.BaseDTO;

import java.util.List;

public interface BaseMapper<D extends BaseDTO, E extends BaseDocument> {

    List<D> documentListToDtoList(List<E> documentList);

    List<E> dtoListToDocumentList(List<D> dtoList);

    D documentToDto(E document);

    E dtoToDocument(D dto);

}
