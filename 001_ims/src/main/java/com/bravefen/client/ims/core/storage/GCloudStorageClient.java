package com.bravefen.client.ims.core.storage;

import com.bravefen.core.exceptions.FileDeleteException;
import com.bravefen.core.exceptions.FileRetrieveException;
import com.bravefen.core.storage.CloudStorage;
import com.google.cloud.storage.BlobId;
import com.google.cloud.storage.Storage;
import com.google.cloud.storage.StorageException;

import org.springframework.stereotype.Component;

/**
 * Cloud storage on Google Cloud Storage.
 */
@Component("gCloudStorageClient")
public class GCloudStorageClient implements CloudStorage {

    private final Storage storage;

    public GCloudStorageClient(final Storage storage) {
        this.storage = storage;
    }

    /**
     * The whole object is read into memory at once.
     */
    @Override
    public byte[] retrieve(final String objectPath, final String bucket) throws FileRetrieveException {
        try {
            return storage.readAllBytes(BlobId.of(bucket, objectPath));
        } catch (StorageException e) {
            throw new FileRetrieveException("Unable to read gs://" + bucket + "/" + objectPath + ": " + e.getMessage());
        }
    }

    @Override
    public void delete(final String bucket, final String objectPath) throws FileDeleteException {
        try {
            // Storage.delete returns false when no such object exists, which is reported here as
            // an error.
            if (!storage.delete(BlobId.of(bucket, objectPath))) {
                throw new FileDeleteException("No object gs://" + bucket + "/" + objectPath);
            }
        } catch (StorageException e) {
            throw new FileDeleteException("Unable to delete gs://" + bucket + "/" + objectPath + ": " + e.getMessage());
        }
    }
}
