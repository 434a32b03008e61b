package com.bravefen.core.config;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one object mapper of the messages: it reads JSON that carries fields its class does not know.
 */
public final class MpsObjectMapperModified extends ObjectMapper {

    private static final long serialVersionUID = 1L;

    private static final MpsObjectMapperModified INSTANCE = new MpsObjectMapperModified();

    private MpsObjectMapperModified() {
        configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    public static MpsObjectMapperModified getInstance() {
        return INSTANCE;
    }
}
