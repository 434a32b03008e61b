/*
 * Generic list flow for MongoDB-backed services. findAll calls the beforeRead hook, loads every
 * document from the repository, converts them all with the mapper, and passes the DTO list through
 * afterRead. Both hooks only log at trace level until an implementor overrides them, and their
 * exceptions reach the caller unwrapped.
 */
package com.bravefen.core.mongo.service;

import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.exceptions.GlobalException;
import com.bravefen.core.mappers.BaseMapper;
import com.bravefen.core.models.dtos.BaseDTO;
import com.bravefen.core.services.CommonElementsService;

import java.util.List;
import java.util.stream.StreamSupport;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.CrudRepository;

public interface MongoListService<D extends BaseDTO, E extends BaseDocument> extends CommonElementsService {

    MongoRepository<E, String> getCrudRepository();

    BaseMapper<D, E> getMapperService();

    default List<D> parser(List<E> document) {
        return getMapperService().documentListToDtoList(document);
    }

    default void beforeRead() throws GlobalException {
        getLogger().trace("beforeRead, Sin implementar aun");
    }

    default List<D> afterRead(List<D> listDto) throws GlobalException {
        getLogger().trace("afterRead, Sin implementar aun");
        return listDto;
    }

    default List<D> findAll() throws GlobalException {
        CrudRepository<E, ?> repository = getCrudRepository();
        beforeRead();
        Iterable<E> entityList = repository.findAll();
        // The repository's Iterable is turned into a list through a sequential stream, and
        // Stream.toList gives an unmodifiable list to the mapper.
        List<D> listDto = parser(StreamSupport.stream(entityList.spliterator(), false)
                .toList());
        listDto = afterRead(listDto);
        return listDto;
    }

}
