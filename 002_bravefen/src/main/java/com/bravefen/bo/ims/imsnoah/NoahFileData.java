package com.bravefen.bo.ims.imsnoah;

/**
 * One file of a Noah message: its name and its content (Base64 in JSON).
 */
public class NoahFileData {

    private String fileName;
    private byte[] bytesData;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }

    public byte[] getBytesData() {
        return bytesData;
    }

    public void setBytesData(final byte[] bytesData) {
        this.bytesData = bytesData;
    }
}
