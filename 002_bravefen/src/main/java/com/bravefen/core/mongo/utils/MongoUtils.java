package com.bravefen.core.mongo.utils;

import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Reads a bean property by name through its getter.
 */
public interface MongoUtils {

    default Object getPropertyValue(Object bean, String propertyName)
            throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        return PropertyUtils.getProperty(bean, propertyName);
    }
}
