package com.bravefen.core.storage;

import com.bravefen.core.exceptions.FileDeleteException;
import com.bravefen.core.exceptions.FileRetrieveException;

/**
 * Files kept in cloud storage, by bucket and object path.
 */
public interface CloudStorage {

    byte[] retrieve(String objectPath, String bucket) throws FileRetrieveException;

    void delete(String bucket, String objectPath) throws FileDeleteException;
}
