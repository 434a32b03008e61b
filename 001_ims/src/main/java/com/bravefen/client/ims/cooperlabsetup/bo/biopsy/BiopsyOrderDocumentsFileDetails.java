package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

/**
 * The name and the extension (without the dot) of a biopsy order document.
 */
public class BiopsyOrderDocumentsFileDetails {

    private final String fileName;
    private final String fileExtension;

    public BiopsyOrderDocumentsFileDetails(String fileName, String fileExtension) {
        this.fileName = fileName;
        this.fileExtension = fileExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFileExtension() {
        return fileExtension;
    }
}
