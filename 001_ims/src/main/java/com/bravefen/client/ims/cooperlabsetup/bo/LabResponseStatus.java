package com.bravefen.client.ims.cooperlabsetup.bo;

/**
 * The notes that the TRF statuses are written with: the outcome of a request to the genomics lab.
 */
public enum LabResponseStatus {
    NEW_TRF_GENERATED_SUCCESSFULLY, BIOPSY_SHEET_SEND_SUCCESSFULLY, TOKEN_FETCHING_FAILURE, CYCLE_DATA_NOT_PRESENT,
    BAD_REQUEST, PRECONDITION_FAILED, INTERNAL_SERVER_ERROR, BAD_GATEWAY_ERROR
}
