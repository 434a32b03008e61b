package com.bravefen.client.ims.noah.repository;

/**
 * Hands the files of a Noah message to the practice database.
 */
public interface NoahDataTrackingRepo {

    void callNoahProcedure(String xmlPath, String imagePath, String backupPath, String errorPath);
}
