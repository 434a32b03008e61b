/*
 * Generic create flow for MongoDB-backed services. save stamps the DTO's timestamps, passes it
 * through the beforeSave hook, converts it to a document with the mapper, stores it, converts the
 * stored document back, and passes that result through afterSave. Both hooks only log at trace
 * level and return their input until an implementor overrides them.
 */
package com.bravefen.core.mongo.service;

import com.bravefen.core.documents.BaseDocument;
import com.bravefen.core.enumerations.ErrorResponseEnum;
import com.bravefen.core.exceptions.GlobalException;
import com.bravefen.core.exceptions.TransaccionalException;
import com.bravefen.core.mappers.BaseMapper;
import com.bravefen.core.models.dtos.BaseDTO;
import com.bravefen.core.services.CommonElementsService;

import java.util.Date;

import org.springframework.data.mongodb.repository.MongoRepository;
import org.springframework.data.repository.CrudRepository;

public interface MongoCreateService<D extends BaseDTO, E extends BaseDocument> extends CommonElementsService {

    MongoRepository<E, String> getCrudRepository();

    BaseMapper<D, E> getMapperService();

    default D parser(E document) {
        return getMapperService().documentToDto(document);
    }

    default E parser(D dto) {
        return getMapperService().dtoToDocument(dto);
    }

    default D beforeSave(D input) throws GlobalException {
        getLogger().trace("beforeSave, Sin implementar aun");
        return input;
    }

    default D afterSave(D input, D original) throws GlobalException {
        getLogger().trace("afterSave, Sin implementar aun");
        return input;
    }

    default D save(D dto) throws GlobalException {
        CrudRepository<E, ?> repository = getCrudRepository();
        D result;
        // The timestamps are set before beforeSave, so an override can read or change them. They
        // come from two separate Date calls.
        dto.setCreated(new Date());
        dto.setUpdated(new Date());
        dto = beforeSave(dto);
        // Any failure while converting, saving or converting back becomes a TransaccionalException
        // whose message ends with the cause, which reads "null" when the exception has none.
        // Exceptions from the hooks pass through unwrapped.
        try {
            E entity = parser(dto);
            entity = repository.save(entity);
            result = parser(entity);
        } catch (Exception e) {
           throw new TransaccionalException(ErrorResponseEnum.SAVE.getCodigo(), ErrorResponseEnum.SAVE.getMensaje() + e.getCause());
        }
        // afterSave gets the stored result and the DTO as returned by beforeSave.
        result = afterSave(result, dto);
        return result;
    }


}
