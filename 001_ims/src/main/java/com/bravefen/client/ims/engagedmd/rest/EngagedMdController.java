package com.bravefen.client.ims.engagedmd.rest;

import com.bravefen.client.ims.engagedmd.exception.EngagedMDException;
import com.bravefen.client.ims.engagedmd.service.EngagedMdService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Posts a new or updated patient to EngagedMD (authority engagedmd:post-patient). The post runs asynchronously, so
 * the answer is 202 Accepted; its outcome is recorded as the transaction's status in the tenant's database.
 */
@RestController
@RequestMapping("/api/engaged-md")
public class EngagedMdController {

	@Autowired
	private EngagedMdService engagedMdService;

	@PostMapping("/patient")
	@ResponseStatus(HttpStatus.ACCEPTED)
	public void postPatient(@RequestParam(required = true) final Integer tranId,
			@RequestParam(required = true) final String meditabId) throws EngagedMDException, ClassNotFoundException {
		engagedMdService.postNewAndUpdatePatientInfomation(tranId, meditabId);
	}
}
