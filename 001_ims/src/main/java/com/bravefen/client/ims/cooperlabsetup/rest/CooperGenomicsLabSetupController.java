/*
 * Exposes four JSON POST endpoints under /api/cooper-lab; each takes a required meditabId query
 * parameter and a request body and passes both unchanged to the injected lab-setup service. No
 * checks or conversion happen here, so whatever the service does, or throws, decides the outcome.
 * The newTrf and addBiopsy endpoints build a fixed MpsResponse message only after the service call
 * returns. The updateTrf and uploadBiopsyOrderDocuments endpoints return nothing, so a successful
 * call yields an empty 200.
 */
package com.bravefen.client.ims.cooperlabsetup.rest;

import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyOrderDocumentsRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.NewTrfRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.UpdateTRFRequest;
import com.bravefen.client.ims.cooperlabsetup.service.CooperGenomicsLabSetupService;
import com.bravefen.core.util.MpsResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/cooper-lab")
public class CooperGenomicsLabSetupController {

    /**
     * Field injection: Spring supplies whichever bean implements the service interface, and this
     * controller keeps no other state.
     */
    @Autowired
    private CooperGenomicsLabSetupService cooperGenomicsLabSetupService;

    /**
     * Because meditabId is required, a request without it is rejected by Spring with 400 before
     * this method runs; a non-JSON Content-Type is refused with 415.
     */
    @PostMapping(value = "/newTrf", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MpsResponse> submitNewTrfRequest(@RequestParam(required = true) final String meditabId,
                                                           @RequestBody final NewTrfRequest trfInfo) {
        cooperGenomicsLabSetupService.postNewTRFRequestToCooperLab(meditabId, trfInfo);
        // Reached only if the service call returns normally; the body's status field mirrors the
        // HTTP 200.
        return new ResponseEntity<>(new MpsResponse(HttpStatus.OK.value(), "Processing started for sending TRF's to Cooper Surgical"), HttpStatus.OK);
    }

    /**
     * Returns void, so the produces setting has nothing to write and a successful call answers 200
     * with an empty body.
     */
    @PostMapping(value = "/updateTrf", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public void updateTRF(@RequestParam(required = true) final String meditabId,
                          @RequestBody final UpdateTRFRequest updateTrfRequest) {
        cooperGenomicsLabSetupService.updateTrfRequests(meditabId, updateTrfRequest);
    }

    @PostMapping(value = "/uploadBiopsyOrderDocuments", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public void uploadBiopsyOrderDocuments(@RequestParam(required = true) final String meditabId,
                                           @RequestBody final BiopsyOrderDocumentsRequest biopsyOrderDocumentsRequest) {
        // Same shape as updateTRF: the caller learns of failure only through an exception from the
        // service.
        cooperGenomicsLabSetupService.uploadBiopsyOrderDocuments(meditabId, biopsyOrderDocumentsRequest);
    }

    @PostMapping(value = "/addBiopsy", consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public ResponseEntity<MpsResponse> addBiopsyDetails(@RequestParam(required = true) final String meditabId,
                                                        @RequestBody final BiopsyRequest biopsyRequest) {
        cooperGenomicsLabSetupService.postNewBiopsyRequest(meditabId, biopsyRequest);
        // Same fixed-message pattern as submitNewTrfRequest; the text is constant and does not
        // reflect what the service returned.
        return new ResponseEntity<>(new MpsResponse(HttpStatus.OK.value(), "Processing started for sending Biopsy Result to Cooper Surgical"), HttpStatus.OK);
    }
}
