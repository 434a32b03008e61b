package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

/**
 * A document of a biopsy order as sp_biopsy_order_documents gives it, filled by Hibernate's aliasToBean: its path,
 * and whether it is deleted once sent (1).
 */
public class ImsBiopsyOrderDocument {

    private String biopsy_document_path;
    private Short delete_file;

    public String getBiopsy_document_path() {
        return biopsy_document_path;
    }

    public Short getDelete_file() {
        return delete_file;
    }
}
