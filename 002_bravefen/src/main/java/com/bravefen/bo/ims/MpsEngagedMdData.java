package com.bravefen.bo.ims;

/**
 * A signed EngagedMD document waiting in the S3 bucket: the keys of its PDF, XML and JSON objects, and the name that
 * the PDF takes in the tenant's destination folder.
 */
public class MpsEngagedMdData {

    private String pdfFilePath;
    private String xmlFilePath;
    private String jsonFilePath;
    private String newFileName;

    public String getPdfFilePath() {
        return pdfFilePath;
    }

    public void setPdfFilePath(final String pdfFilePath) {
        this.pdfFilePath = pdfFilePath;
    }

    public String getXmlFilePath() {
        return xmlFilePath;
    }

    public void setXmlFilePath(final String xmlFilePath) {
        this.xmlFilePath = xmlFilePath;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public void setJsonFilePath(final String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public String getNewFileName() {
        return newFileName;
    }

    public void setNewFileName(final String newFileName) {
        this.newFileName = newFileName;
    }
}
