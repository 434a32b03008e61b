package com.bravefen.core.resolver;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Base of the resolvers: turns a message's data into the class that its task needs.
 */
public abstract class AbstractTaskResolver implements TaskResolver {

    private static final ObjectMapper MAPPER =
            new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    /**
     * The data is either the JSON text of the object or the object as it was read from the message's JSON. Data
     * that does not fit the class throws IllegalArgumentException.
     */
    protected <T> T getData(final String type, final Object data, final Class<T> dataClass) {
        if (data instanceof String) {
            try {
                return MAPPER.readValue((String) data, dataClass);
            } catch (JsonProcessingException e) {
                throw new IllegalArgumentException("The " + type + " data is no " + dataClass.getSimpleName(), e);
            }
        }
        return MAPPER.convertValue(data, dataClass);
    }
}
