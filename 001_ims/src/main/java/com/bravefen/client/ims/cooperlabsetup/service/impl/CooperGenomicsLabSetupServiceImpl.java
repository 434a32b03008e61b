/*
 * Relays genetic-testing orders from the local database to an external lab's HTTPS API, and brings
 * the lab's result files back in. There are four outbound flows: a new TRF, a TRF update, a biopsy
 * sheet and supplementary biopsy documents. Each one maps `meditabId` to a tenant through the
 * reversed map, sets `TenantContext`, loads that tenant's lab configuration and reads rows from
 * `CooperGenomicsLabSetupRepo`. It then maps the rows into request objects, reuses or fetches the
 * tenant's bearer token in `cooperAccessTokens`, posts to the lab and writes a numeric status back
 * through the repo. `TenantContext` must be set before any configuration or token lookup, because
 * both are keyed by the tenant ID it holds. Each send method retries once on a 401 with a freshly
 * fetched token. The inbound flow, `downloadCooperLabResponse`, copies a result object from cloud
 * storage to the tenant's result folder, registers it and then removes it from the bucket.
 */
package com.bravefen.client.ims.cooperlabsetup.service.impl;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.ImsCooperGenomicsLabConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.cooperlabsetup.bo.AccessTokenResponse;
import com.bravefen.client.ims.cooperlabsetup.bo.LabResponseStatus;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyInformationRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyOrderDocumentsFileDetails;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyOrderDocumentsRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsyRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.BiopsySampleInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.CycleType;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.DayOfLaserHatching;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.DonorGameteUsed;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyEmbryoInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyOrderDocument;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.ImsBiopsyPatientInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.biopsy.SampleAndCenterInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.AddingPGTA;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.AnticipatedCycle;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.EggDonor;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.GameteDonorUsed;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.IMSTrfInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.IVFCenterInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.MedicalHistory;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.NewTrfRequest;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.Other;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.PGTA;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.PGTComplete;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.PGTM;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.PGTSR;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.PatientInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.PgtmOnly;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.RebiospyFromCycle;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.ReportMosaicismPreviousCycle;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.ReportPGTCompletePreviousCycle;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.SampleType;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.SpecimenInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.TRF;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.TRFInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.TRFResponse;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.TestInformation;
import com.bravefen.client.ims.cooperlabsetup.bo.trf.UpdateTRFRequest;
import com.bravefen.client.ims.cooperlabsetup.repo.CooperGenomicsLabSetupRepo;
import com.bravefen.client.ims.cooperlabsetup.service.CooperGenomicsLabSetupService;
import com.bravefen.client.ims.core.environment.StorageEnvironment;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.FileDeleteException;
import com.bravefen.core.exceptions.FileRetrieveException;
import com.bravefen.core.exceptions.MpsValidationException;
import com.bravefen.core.storage.CloudStorage;
import com.bravefen.core.util.Cril;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsUtil;
import com.bravefen.entities.ims.cooperGenomics.ImsCooperGenomicsLabSetupData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.validation.ValidationException;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.http.MediaType;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

@Service
public class CooperGenomicsLabSetupServiceImpl implements CooperGenomicsLabSetupService{
	
	private static final Logger log = LoggerFactory.getLogger(CooperGenomicsLabSetupServiceImpl.class);
	
	/**
	 * Supplies the per-service tenant list. `downloadCooperLabResponse` and
	 * `getCooperTenantConfig` both filter that list by the tenant ID currently held in
	 * `TenantContext` and take the first match.
	 */
	@Autowired
	private ImsServiceConfigurations imsServiceConfig;
	
	private static final String BASE_64 = "Base64";
	
	/**
	 * The bucket that holds the lab's result files. `downloadCooperLabResponse` first retrieves an
	 * object and later deletes the same key, so both calls must build the key identically.
	 */
	@Autowired
	@Qualifier("gCloudStorageClient")
	private CloudStorage cloudStorage;
	
	/**
	 * Gives the bucket name and the lab files folder. The folder is prefixed to every object key
	 * this class reads or deletes.
	 */
	@Autowired
	private StorageEnvironment storageEnv;
	
	@Qualifier("imsTenantsMeditabId")
	@Autowired
	private Map<String, String> tenantIdUponMeditabId;
	
	@Value("${cooper-genomics.uri}")
	private String cooperLabUrl;
	
	/**
	 * Every database read and every status write in this class goes through this repository.
	 * Status codes passed to it: 5 for TRF failures, 6 for TRF success, 7 for a sent biopsy sheet,
	 * 8 for biopsy failures and 9 for received results.
	 */
	@Autowired
	private CooperGenomicsLabSetupRepo cooperGenomicsLabSetupRepo;
	
	/** The lab's access token of each tenant, by tenant ID: each tenant logs in with its own credentials. */
	private final Map<String, String> cooperAccessTokens = Collections.synchronizedMap(new HashMap<>());
	
	/**
	 * Header names and fixed header values understood by the lab API. The TRF and biopsy payloads
	 * travel as JSON strings inside headers such as `trfMessageBody` and `biopsyMessageBody`, not
	 * in the request body.
	 */
	private static final String SUBSCRIPTIONKEY = "Ocp-Apim-Subscription-Key";
	
	private static final String USERNAME = "UserName";
	
	private static final String PASSWORD = "Password";
	
	private static final String HOST = "Host";
	
	private static final String CONTENTLENGTH = "Content-Length";
	
	/**
	 * Sent as Content-Length on every header-only POST, matching the empty parameter map those
	 * calls pass as the body.
	 */
	private static final String ZERO = "0";
	
	private static final String TRFMESSAGEBODY = "trfMessageBody";
	
	private static final String TRFTYPE = "trfType";
	
	/**
	 * Sent as `trfType` on both the new-TRF and update-TRF calls.
	 */
	private static final String PGT = "PGT";
	
	private static final String AUTHORIZATION = "Authorization";
	
	private static final String TRFID = "trfId";
	
	private static final String BIOPSYMESSAGEBODY = "biopsyMessageBody";
	
	private static final String BEARER = "Bearer ";
	
	private static final String FILENAME = "fileName";
	
	private static final String FILETYPE = "fileType";
	
	/**
	 * Every 0/1 flag in the outgoing TRF and biopsy payloads is written as one of these two
	 * strings, and some biopsy fields are fixed to them.
	 */
	private static final String TRUE = "True";
	
	private static final String FALSE = "False";
	
	private static final String NULL = null;
	
	/**
	 * Carries the existing TRF ID on update calls only. The new-TRF call has no TRF ID yet and
	 * omits this header.
	 */
	private static final String TRFPROCESSID = "trfProcessID";
	
	/**
	 * A single backslash (the Java literal escapes it). It is used only to build the path string
	 * handed to `validateTRFId`, while the file itself is placed with `FileUtils.getFile`.
	 */
	private static final String DELIMITER = "\\";
	
	/**
	 * Tenant ID to meditab ID, as injected under the `imsTenantsMeditabId` qualifier.
	 * `tenantIdMap` is built as its inverse.
	 */
	private Map<String, String> meditabIdsMap;
	
	/**
	 * Meditab ID to tenant ID. Every public entry point except `downloadCooperLabResponse` reads
	 * it to set `TenantContext`, and an unknown `meditabId` yields null, which matches no tenant
	 * configuration afterwards.
	 */
	private Map<String, String> tenantIdMap;
	
	
	/**
	 * Builds `tenantIdMap` once, at bean creation. If two tenants carry the same meditab ID, only
	 * one of them survives the inversion, and which one depends on the injected map's iteration
	 * order.
	 */
	public CooperGenomicsLabSetupServiceImpl(@Qualifier("imsTenantsMeditabId") final Map<String, String> meditabIdsMap, ImsServiceConfigurations imsServiceConfig) {
		this.meditabIdsMap = meditabIdsMap;
		// reverse lookup: meditab ID -> tenant ID
		this.tenantIdMap = new HashMap<>();
		for (Map.Entry<String, String> entry : meditabIdsMap.entrySet()) {
			tenantIdMap.put(entry.getValue(), entry.getKey());
        }
	}
	
	
	/**
	 * Holds one token and its expiry in static fields, so the value is shared by all instances and
	 * all tenants alike. `getToken` yields the token only while the current instant is strictly
	 * before the stored expiry.
	 */
	private static class TokenCache {
        private static String token = null;
        private static Instant expiryTime = null;

        public static Optional<String> getToken() {
        	// `setToken` assigns both fields together, so a non-null token implies a non-null
        	// expiry and the `isBefore` call cannot see null.
        	if (token != null && Instant.now().isBefore(expiryTime)) {
                return Optional.of(token);
            }
            return Optional.empty();
        }

        public static void setToken(String newToken, int expiredInMinutes) {
            token = newToken;
            // Converts minutes to milliseconds from the current instant. For example, 30 gives 30
            // * 60 * 1000 = 1,800,000 ms, so `getToken` turns empty half an hour after this call.
            expiryTime = Instant.now().plusMillis(expiredInMinutes * 60 * 1000); // expiredInMinutes in mins
        }
	}

	/**
	 * Runs under whatever tenant is already in TenantContext; nothing here sets it. The order is:
	 * read the object from cloud storage, write it under the tenant's resultFilePath, pass the
	 * backslash-joined path to validateTRFId, write status 9, then delete the cloud object. An
	 * object that cannot be read, or an IOException on the local write, skips the procedure call,
	 * the status update and the delete, so the cloud object stays for another run.
	 */
	@Override
	public void downloadCooperLabResponse(ImsCooperGenomicsLabSetupData cooperLabSetupData) {
		// Only `ClassNotFoundException` and `IllegalArgumentException` from the configuration
		// lookup are caught at this level. The cloud read, local write and cloud delete below each
		// have their own handler.
		try {
			log.info(LF.format("Fetching the Tenant Configuration for the Cooper Genomics Lab Service", ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
			// Takes the first configured tenant whose ID equals the one in `TenantContext`. A null
			// tenant ID in the context matches nothing.
			Optional<ImsTenant> tenantConfig = imsServiceConfig.getServiceConfigurations(
					ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE, 
					ImsCooperGenomicsLabConfiguration.class.getName()).stream().filter(t -> 
						t.getTenantId().equals(TenantContext.getTenantId())).findFirst();
			
			ImsTenant tenant = tenantConfig.get();
			
			ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = (ImsCooperGenomicsLabConfiguration) tenant.getServiceConfiguration();
			
			log.info(LF.format("Retriving the file with name : " 
			+ cooperLabSetupData.getCloudUploadFilePath() + " from the cloud storage ", tenant.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
			
			byte[] file = null;
			try {
				// The object key is the lab files folder and the upload path concatenated as-is,
				// so any separator between them has to be part of the folder value. The same
				// concatenation is repeated for the delete below.
				file = cloudStorage.retrieve(storageEnv.getCooperGenomicsLabSetup().getLabFilesFolder() + cooperLabSetupData.getCloudUploadFilePath(), storageEnv.getBucket());
			}catch (FileRetrieveException e) {
				log.error(LF.format("Unable to Retrive the file from the cloud storage due to :" 
						+ e.getMessage(), cooperLabSetupData.getCloudUploadFilePath()));
				return;
			}
			
			// The cloud upload path doubles as the local file name. A value that contains
			// subdirectories places the file in matching subfolders under `resultFilePath`.
			String fileName = cooperLabSetupData.getCloudUploadFilePath();
			
				try {
					// `FileUtils.getFile` joins parent and name with the platform separator, while
					// the path passed to the repository below is joined with `DELIMITER`.
					File cooperLabContentFile = FileUtils.getFile(cooperGenomicsLabConfiguration.getResultFilePath(), fileName);
					 
					log.info(LF.format("Generating Cooper Lab response into file system with file name: " 
					+ fileName, tenant.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
					// Commons IO creates any missing parent directories and overwrites an existing
					// file of the same name. A re-run for the same object therefore replaces the
					// earlier copy instead of failing.
					FileUtils.writeByteArrayToFile(cooperLabContentFile, file);
					log.info(LF.format(" Successfully generated the  Cooper Lab response into file system with file name: " 
							+ fileName + "with file path : " + cooperGenomicsLabConfiguration.getResultFilePath(), tenant.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
					
					log.info("Passing the file to the IMS procedure with name :" + cooperGenomicsLabConfiguration.getResultFilePath() + DELIMITER + fileName);
					
					// The repository receives a path string rather than the bytes, so the file
					// must already be on disk when this runs. That is why the write comes first
					// and an `IOException` skips this call.
					cooperGenomicsLabSetupRepo.validateTRFId(cooperLabSetupData.getTrfId(), 
							cooperGenomicsLabConfiguration.getResultFilePath() + DELIMITER + fileName);
					
					log.info("Successfully Passed the file to the IMS procedure with name :" + cooperGenomicsLabConfiguration.getResultFilePath() + DELIMITER + fileName);
					
					log.info("Updating the Status of Result Received from Cooper Side to IMS with TRF ID : " + cooperLabSetupData.getTrfId());
					
					// Passes an empty cycle ID together with the TRF ID. The new-TRF path instead
					// passes a cycle ID with the lab's TRF ID, and the update and biopsy paths
					// pass null for the cycle ID.
					cooperGenomicsLabSetupRepo.updateRequestStatus(StringUtils.EMPTY, cooperLabSetupData.getTrfId(), 9, "Results Received");
					
					log.info("Successfully Updated the Request Status for Results Received to IMS with TRF ID : " + cooperLabSetupData.getTrfId());
					
					try {
						log.info(LF.format("Deleting the file from the cloud storage for file name : "
								+ cooperLabSetupData.getCloudUploadFilePath(), tenant.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
						// A delete failure is only logged. Status 9 has already been written by
						// then, so the object remains in the bucket with the result marked as
						// received, and a later run over it repeats the write, the repository call
						// and the status update.
						cloudStorage.delete(storageEnv.getBucket(), storageEnv.getCooperGenomicsLabSetup().getLabFilesFolder() + 
								cooperLabSetupData.getCloudUploadFilePath());
						log.info("Successfully Deleted the file from cloud storage with name : " + fileName);
					}catch (FileDeleteException e) {
						log.error(LF.format("Unable to delete the file from the cloud storage due to : "
								+ e.getMessage(), cooperLabSetupData.getCloudUploadFilePath()));
					}
					
				}catch (IOException e) {
					// The `IOException` is logged and swallowed, so the caller sees a normal
					// return and gets no signal that the result was not stored.
					log.info(LF.format("Unable to write the file into the system with file name : "
							+ fileName, tenant.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
					log.error("Error details: {}", e.getMessage());
				}
			
		}catch (ClassNotFoundException | IllegalArgumentException e) {
			log.info(LF.format("Unable to fetch the tenant configuration for Cooper Genomics Service", 
			ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
			
			log.error("Error details: {}", e.getMessage());
		}
	}
	
	@Override
	@Async
	public void postNewTRFRequestToCooperLab(String meditabId, NewTrfRequest newTrfRequest) {
		
		validateNewTRFRequest(meditabId, newTrfRequest);
		
		// Must run before `getCooperTenantConfig` and before any token-map access, since both read
		// the tenant ID back from `TenantContext`. An unknown `meditabId` stores null, and the
		// configuration check below then takes the error branch.
		TenantContext.setTenantId(tenantIdMap.get(meditabId));
		
		if(StringUtils.isBlank(newTrfRequest.getCycleIds())) {
			log.error("Unable to Process the request due to Cycle IDs are empty from IMS");
			throw new ValidationException("Unable to Process the request due to Cycle IDs are empty from IMS");
		}
		
		log.info("Cycles ID's : {}", newTrfRequest.getCycleIds());
		
		log.info(LF.format("Getting IMS Cooper Genomics Configuration :", TenantContext.getTenantId(), 
				ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
		
		// A missing configuration takes the else branch at the end. It logs and returns without
		// writing any status for the requested cycles.
		ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		
		if(!ObjectUtils.isEmpty(cooperGenomicsLabConfiguration)) {
			
			// Splits on commas and trims each part. "12, 15" gives ["12", "15"], and "12,15,"
			// gives the same two IDs because `String.split` drops trailing empty strings. "12,,15"
			// keeps an empty middle entry, which is passed to the repository like any other ID.
			List<String> cycleIdsList = Arrays.stream(newTrfRequest.getCycleIds().split(","))
                    .map(String::trim)  
                    .collect(Collectors.toList());
			
				for(String cycleId: cycleIdsList) {
					
					log.info(LF.format("Calling IMS New TRF Procedure for cycle ID : " + cycleId, TenantContext.getTenantId(),
							ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
					
					// One repository read per cycle. An empty result writes status 5 with
					// `CYCLE_DATA_NOT_PRESENT` and the loop moves on, so one bad cycle does not
					// stop the others.
					IMSTrfInformation imsTrfInformation = cooperGenomicsLabSetupRepo.getTRFInfromationFromCycleID(cycleId);
					
					log.info(LF.format("Successfully Retrived TRF Data from IMS with cycle ID : " + cycleId, TenantContext.getTenantId(),
							ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
					
					// `ObjectUtils.isEmpty` on a plain bean is true only for null, so any returned
					// row, even one with every column null, is mapped and sent.
					if(!ObjectUtils.isEmpty(imsTrfInformation)) {
						// The mapping runs before the token check, so a cycle with no data never
						// triggers a token request.
						TRFInformation trfInformation = mapIMSTrfInformationToActualTRFRequest(imsTrfInformation,
								cooperGenomicsLabConfiguration);
						
						// The tenant's token is fetched once and reused for the remaining cycles and
						// for its later calls. A null from the fetch leaves it empty, so the next
						// cycle tries to fetch again.
						if(StringUtils.isEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
							log.info(LF.format("Requesting Access Token from Cooper Side with cycle ID : " + cycleId, TenantContext.getTenantId(),
									ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
							String accessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(), 
									cooperGenomicsLabConfiguration.getPassword(),
									cooperGenomicsLabConfiguration.getSubscriptionKey());
							
							cooperAccessTokens.put(TenantContext.getTenantId(), accessToken);
						}
						
						if(!StringUtils.isEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
							
							// Passes `isRetry` false so that a 401 can trigger one token refresh
							// inside the send method. That refresh also replaces the tenant's
							// entry in `cooperAccessTokens` for the cycles that follow.
							TRFResponse trfResponse = sendNewTRFRequestToCooperLab(cooperGenomicsLabConfiguration.getSubscriptionKey(), 
									trfInformation, cooperAccessTokens.get(TenantContext.getTenantId()), cycleId, false);
							
							if(!ObjectUtils.isEmpty(trfResponse)) {
								log.info(LF.format("Successfully Generated TRF ID with cycle ID : " + cycleId, 
										TenantContext.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
								
								log.info("Updating status in IMS DB with status : " + LabResponseStatus.NEW_TRF_GENERATED_SUCCESSFULLY.toString() + 
										" with status code : " + 6);
								
								// Stores the TRF ID the lab just issued against the cycle, with
								// status 6. The update and download paths later look the request
								// up by this TRF ID.
								cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, trfResponse.getTrfid(), 6, 
										LabResponseStatus.NEW_TRF_GENERATED_SUCCESSFULLY.toString());
							}else {
								// For 400, 412, 500 and 502 the send method has already written
								// status 5 with the cycle ID. A null response for any other
								// status, or a second 401, leaves the cycle's status as it was.
								log.error("Unable to Process the request Lab Request due to failure in request for cycle ID:  " + cycleId);
							}
						}else {
							log.error("Unable to Process the request Lab Request for cycle ID: " + cycleId);
							log.info("Updating status in IMS DB with status : " + LabResponseStatus.TOKEN_FETCHING_FAILURE.toString() + 
									" with status code : " + 5);
							// Status 5 with a null TRF ID, because no TRF was created for this
							// cycle.
							cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, null, 5, LabResponseStatus.TOKEN_FETCHING_FAILURE.toString());
						}
					}else {
						log.error("Unable to Process the request Lab Request due to cycle data not present in the database for cycle ID: " 
								+ cycleId);
						log.info("Updating status in IMS DB with status : " + LabResponseStatus.CYCLE_DATA_NOT_PRESENT.toString() + 
								" with status code : " + 5);
						cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, null, 5, LabResponseStatus.CYCLE_DATA_NOT_PRESENT.toString());
					}
					
				}
		}else {
			log.error(LF.format("Unable to process the request due to absence of Tenant Configuration", TenantContext.getTenantId(), 
					ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
		}
	}

	/**
	 * Checks `meditabId` first, so a request blank in both fields reports only the meditab
	 * message. The blank check treats null, "" and whitespace alike.
	 */
	private void validateNewTRFRequest(String meditabId, NewTrfRequest newTrfRequest) {
		if(StringUtils.isBlank(meditabId)) {
			throw new ValidationException("Unable to Process the Request due Meditab ID is emtpy for the request");
		}else if(StringUtils.isBlank(newTrfRequest.getCycleIds())) {
			throw new ValidationException("Unable to process the Request due to CycleIds Empty");
		}
	}
	
	/**
	 * Same pattern as the new-TRF check, applied to the comma-separated `trfIds` field.
	 */
	private void validateUpdateTRFRequest(String meditabId, UpdateTRFRequest updateTrfRequest) {
		if(StringUtils.isBlank(meditabId)) {
			throw new ValidationException("Unable to Process the Request due Meditab ID is emtpy for the request");
		}else if(StringUtils.isBlank(updateTrfRequest.getTrfIds())) {
			throw new ValidationException("Unable to process the Request due to TRFIds Empty");
		}
	}
	
	/**
	 * Requires the biopsy order ID and the TRF ID. The order ID selects the documents to send, and
	 * the TRF ID labels them on the lab side.
	 */
	private void validateBiopsyOrderDocumentsRequest(String meditabId, BiopsyOrderDocumentsRequest biopsyOrderDocumentsRequest) {
		if(StringUtils.isBlank(meditabId)) {
			throw new ValidationException("Unable to Process the Request due Meditab ID is emtpy for the request");
		}else if(StringUtils.isBlank(biopsyOrderDocumentsRequest.getBiopsyOrderId())) {
			throw new ValidationException("Unable to process the Request due to BiopsyOrderId Empty");
		}else if(StringUtils.isBlank(biopsyOrderDocumentsRequest.getTrfId())) {
			throw new ValidationException("Unable to process the Request due to TRF ID Empty");
		}
	}
	/**
	 * Requires `meditabId` and at least a non-blank `trfIds` string before any tenant is set.
	 */
	private void validateBiopsyRequest(String meditabId, BiopsyRequest biopsyRequest) {
		if(StringUtils.isBlank(meditabId)) {
			throw new ValidationException("Unable to Process the Request due Meditab ID is emtpy for the request");
		}else if(StringUtils.isBlank(biopsyRequest.getTrfIds())) {
			throw new ValidationException("Unable to process the Request due to TRFIds Empty");
		}
	}
	
	/**
	 * Sends the credentials as UserName, Password and subscription-key headers with an empty
	 * parameter map. Returns null on an empty response or on any client or server error status;
	 * callers treat an empty token as a fetch failure.
	 */
	@SuppressWarnings("unchecked")
	private String getCooperLabAccessToken(String userName, String password, String subscriptionKey) {
		
		String decryptedPassword = "";
		
		String decryptedSubscriptionKey = "";
		
		try {
			// Both stored secrets go through `Cril.d` before use. Any of the six checked
			// exceptions becomes `MpsValidationException`, which propagates out of the calling
			// loop and ends the whole request, not just the current item.
			decryptedPassword = Cril.d(password);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Unable to decypted the Password for CooperGenomics due to :", e.getMessage());
			throw new MpsValidationException("Unable to decypted the UserName for CooperGenomics for tenant with ID: "
					+ TenantContext.getTenantId());
		}
		
		try {
			decryptedSubscriptionKey = Cril.d(subscriptionKey);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Unable to decypted the SubscriptionKey for CooperGenomics due to :", e.getMessage());
			throw new MpsValidationException("Unable to decypted the SubscriptionKey for CooperGenomics for tenant with ID: " + TenantContext.getTenantId());
		}
		Map<String, String> requestHeaders = new HashMap<>();
		Map<String, Object> requestParams = new HashMap<>();
		ObjectMapper objectMapper = new ObjectMapper();
		// The user name goes out as stored, while the password and subscription key are sent as
		// returned by `Cril.d`. There is no body, which is why Content-Length is "0".
		requestHeaders.put(SUBSCRIPTIONKEY, decryptedSubscriptionKey);
		requestHeaders.put(USERNAME, userName);
		requestHeaders.put(PASSWORD, decryptedPassword);
		requestHeaders.put(HOST, cooperLabUrl);
		requestHeaders.put(CONTENTLENGTH, ZERO);
		
		try {
			// The raw response is cast to a string map, and Jackson then copies the matching keys
			// onto `AccessTokenResponse`. Only its access-token field is returned, and a response
			// without that key yields null.
			LinkedHashMap<String, String> response = (LinkedHashMap<String, String>) MpsUtil.Rest
					.postEntity("https://"+cooperLabUrl+"/api/Authentication/GetToken", requestHeaders, requestParams, MediaType.APPLICATION_JSON);
			if (CollectionUtils.isEmpty(response)) {
				return null;
			}
			AccessTokenResponse accessTokenResponse = objectMapper.convertValue(response, AccessTokenResponse.class);
			log.info("Successfully Retrived the Access Token From Cooper Genomics");
			return accessTokenResponse.getAccessToken();
		}catch (HttpClientErrorException | HttpServerErrorException exception) {
			// 400, 500 and 502 log and return immediately, and 412 logs and falls through to the
			// final return. Any other status, 401 included, returns null without a log line.
			if(exception.getRawStatusCode() == 400) {
				log.error("Unable fetch the token from Cooper Genomics API due to :" + LabResponseStatus.BAD_REQUEST.toString());
				return null;
			}else if(exception.getRawStatusCode() == 502) {
				log.error("Unable fetch the token from Cooper Genomics API due to :" + LabResponseStatus.BAD_GATEWAY_ERROR.toString());
				return null;
			}else if(exception.getRawStatusCode() == 500) {
				log.error("Unable fetch the token from Cooper Genomics API due to :" + LabResponseStatus.INTERNAL_SERVER_ERROR.toString());
				return null;
			}else if(exception.getRawStatusCode() == 412) {
				log.error("Unable fetch the token from Cooper Genomics API due to :" + LabResponseStatus.PRECONDITION_FAILED.toString());
			}
			return null;
		}
	}

	/**
	 * Sends one new TRF and returns the lab's parsed reply, or null. On a first 401 it fetches a
	 * fresh token for the current tenant, stores it in `cooperAccessTokens` and calls itself once
	 * with `isRetry` true, so a second 401 ends in null instead of looping.
	 */
	@SuppressWarnings("unchecked")
	private TRFResponse sendNewTRFRequestToCooperLab(String subscriptionKey, TRFInformation trfInformation,
			String accessToken, String cycleId, boolean isRetry) {
		log.info(LF.format("Process Started of Sending the New TRF Request to Cooper Genomics : " + cycleId, 
				TenantContext.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
		String decryptedSubscriptionKey = "";
		String jsonString = "";
		ObjectMapper objectMapper = new ObjectMapper();
		Map<String, String> requestHeaders = new HashMap<>();
		Map<String, Object> requestParams = new HashMap<>();
		
		try {
			// If serialization fails, the stack trace is printed and `jsonString` stays "". The
			// request is still sent, with an empty `trfMessageBody` header.
			jsonString = objectMapper.writeValueAsString(trfInformation);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		try {
			// Same secret handling as in the token request. A failure here aborts the calling loop
			// through `MpsValidationException`.
			decryptedSubscriptionKey = Cril.d(subscriptionKey);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Unable to decypted the SubscriptionKey for CooperGenomics due to :", e.getMessage());
			throw new MpsValidationException("Unable to decypted the SubscriptionKey for CooperGenomics for tenant with ID: "
					+ TenantContext.getTenantId());
		}
		
		requestHeaders.put(SUBSCRIPTIONKEY, decryptedSubscriptionKey);
		// The whole TRF JSON rides in this header while the body map stays empty. Payload size is
		// therefore bounded by whatever header limits the HTTP stack and the lab enforce.
		requestHeaders.put(TRFMESSAGEBODY, jsonString);
		requestHeaders.put(TRFTYPE, PGT);
		requestHeaders.put(HOST, cooperLabUrl);
		requestHeaders.put(CONTENTLENGTH, ZERO);
		requestHeaders.put(AUTHORIZATION, BEARER + accessToken);
		
		System.out.println("https://"+cooperLabUrl+"/api/TRFs/newTRFRequest");
		
		try {
			LinkedHashMap<String, String> response = (LinkedHashMap<String, String>) MpsUtil.Rest
					.postEntity("https://"+ cooperLabUrl +"/api/TRFs/newTRFRequest", requestHeaders, 
							requestParams, MediaType.APPLICATION_JSON);
			// A null response converts to null, which the caller logs as a failed request.
			// Otherwise the lab's fields are copied onto `TRFResponse`, whose `trfid` the caller
			// stores.
			return objectMapper.convertValue(response, TRFResponse.class);
		} catch (HttpClientErrorException | HttpServerErrorException e) {
			if (e.getRawStatusCode() == 400) {
		        log.info("Updating status in IMS DB with status : " + LabResponseStatus.BAD_REQUEST.toString() + 
						" with status code : " + 5);
		        // Passes an empty TRF ID with the cycle ID, because no TRF exists yet for a failed
		        // creation.
		        cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, StringUtils.EMPTY, 5, LabResponseStatus.BAD_REQUEST.toString());
		        System.err.println("400 Bad Request");
		    } else if (e.getRawStatusCode() == 502) {
		        System.err.println("502 Bad Gateway");
		        log.info("Updating status in IMS DB with status : " + LabResponseStatus.BAD_GATEWAY_ERROR.toString() + 
						" with status code : " + 5);
		        cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, StringUtils.EMPTY, 5, LabResponseStatus.BAD_GATEWAY_ERROR.toString());
		    } else if (e.getRawStatusCode() == 500) {
		        System.err.println("500 Internal Server Error");
		        log.info("Updating status in IMS DB with status : " + LabResponseStatus.INTERNAL_SERVER_ERROR.toString() + 
						" with status code : " + 5);
		        cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, StringUtils.EMPTY, 5, LabResponseStatus.INTERNAL_SERVER_ERROR.toString());
		    } else if (e.getRawStatusCode() == 412) {
		        System.err.println("412 Precondition Failed");
		        log.info("Updating status in IMS DB with status : " + LabResponseStatus.PRECONDITION_FAILED.toString() + 
						" with status code : " + 5);
		        cooperGenomicsLabSetupRepo.updateRequestStatus(cycleId, StringUtils.EMPTY, 5, LabResponseStatus.PRECONDITION_FAILED.toString());
		    } else if(e.getRawStatusCode() == 401 && !isRetry) {
		    	// Re-reads the configuration by tenant to get the credentials, since only the
		    	// stored subscription key was passed into this method.
		    	ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		    	String newAccessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(), cooperGenomicsLabConfiguration.getPassword(),
						cooperGenomicsLabConfiguration.getSubscriptionKey());
		    	
		    	cooperAccessTokens.put(TenantContext.getTenantId(), newAccessToken);
		    	
		    	// Passes the configuration's stored subscription key, which the retried call runs
		    	// through `Cril.d` again exactly as on the first attempt.
		    	return sendNewTRFRequestToCooperLab(cooperGenomicsLabConfiguration.getSubscriptionKey(), 
		    			trfInformation, newAccessToken, cycleId, true);
		    }
			return null;
		}
	}

	/**
	 * Builds the nested TRF payload from one repository row. Null text columns become "", 0/1
	 * flags become "True" or "False", and dates become MM/dd/yyyy strings. The IVF center block
	 * mixes tenant configuration with fixed "." placeholders.
	 */
	private TRFInformation mapIMSTrfInformationToActualTRFRequest(IMSTrfInformation imsTrfInformation,
			ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration) {
		TRFInformation trfInformation = new TRFInformation();
		TRF trf = new TRF();
		PatientInformation patientInformation = new PatientInformation();
		patientInformation.setFirstName(getValueOrNull(imsTrfInformation.getFirstName()));
		patientInformation.setLastName(getValueOrNull(imsTrfInformation.getLastName()));
		// A null date gives "" rather than a formatted value, which is also the case for the
		// partner and retrieval dates below.
		patientInformation.setDob(getModifiedDate(imsTrfInformation.getDOB()));
		patientInformation.setSex(getValueOrNull(imsTrfInformation.getSex()));
		// Flag columns are Shorts. 1 gives "True", while 0, 2 or null each give "False".
		patientInformation.setPartnerExists(getBooleanStringFromInteger(imsTrfInformation.getPartnerExists()));
		patientInformation.setPartnerFirstName(getValueOrNull(imsTrfInformation.getPartnerFirstName()));
		patientInformation.setPartnerLastName(getValueOrNull(imsTrfInformation.getPartnerLastName()));
		patientInformation.setPartnerDOB(getModifiedDate(imsTrfInformation.getPartnerDOB()));
		patientInformation.setPartnerSex(getValueOrNull(imsTrfInformation.getPartnerSex()));
		patientInformation.setPhone(getValueOrNull(imsTrfInformation.getPhone()));
		patientInformation.setEmail(getValueOrNull(imsTrfInformation.getEmail()));
		patientInformation.setAddress(getValueOrNull(imsTrfInformation.getAddress()));
		patientInformation.setCity(getValueOrNull(imsTrfInformation.getCity()));
		patientInformation.setState(getValueOrNull(imsTrfInformation.getState()));
		patientInformation.setPostalCode(getValueOrNull(imsTrfInformation.getPostalCode()));
		GameteDonorUsed gameteDonorUsed = new GameteDonorUsed();
		EggDonor eggDonor = new EggDonor();
		eggDonor.setAge(getValueOrNull(imsTrfInformation.getAge()));
		eggDonor.setValue(getValueOrNull(imsTrfInformation.getEggDonor()));
		gameteDonorUsed.setEggDonor(eggDonor);
		// The PGT insurance coverage field takes the row's insurance carrier column as text, not
		// as a flag.
		gameteDonorUsed.setPgtInsuranceCoverage(getValueOrNull(imsTrfInformation.getInsuranceCarrier()));
		gameteDonorUsed.setSpermDonor(getValueOrNull(imsTrfInformation.getSpermDonor()));
		patientInformation.setGameteDonorUsed(gameteDonorUsed);
		// Both cycle fields come from the same column. 1 gives single "True" and multiple "False".
		// 0 gives single "False" and multiple "True". null gives "False" and "True", the same as
		// 0.
		patientInformation.setPgtasingleCycle(getBooleanStringFromInteger(imsTrfInformation.getPGTASingleCycle()));
		patientInformation.setPgtamultipleCycles(getPGTAMultipleCycle(imsTrfInformation.getPGTASingleCycle()));
		trf.setPatientInformation(patientInformation);
		MedicalHistory medicalHistory = new MedicalHistory(); 
		medicalHistory.setPreviousConceptions(getValueOrNull(imsTrfInformation.getPreviousConceptions()));
		medicalHistory.setPreviousMiscarriages(getValueOrNull(imsTrfInformation.getPreviousMiscarriages()));
		medicalHistory.setPreviousDeliveries(getValueOrNull(imsTrfInformation.getPreviousDeliveries()));
		medicalHistory.setPreviousIVFCycles(getValueOrNull(imsTrfInformation.getPreviousIVFCycles()));
		medicalHistory.setPrimaryDiagnosis(getValueOrNull(imsTrfInformation.getPrimaryDiagnosis()));
		medicalHistory.setMaleFactorInfertility(getValueOrNull(imsTrfInformation.getMaleFactorInfertility()));
		trf.setMedicalHistory(medicalHistory);
		SpecimenInformation specimenInformation = new SpecimenInformation();
		specimenInformation.setEstimatedEggRetrivalDate(getModifiedDate(imsTrfInformation.getEstimatedEggRetrievalDate()));
		specimenInformation.setReasonforTestingReferral(getValueOrNull(imsTrfInformation.getReasonforTestingReferral()));
		SampleType sampleType = new SampleType();
		sampleType.setTrophectoderm(getValueOrNull(imsTrfInformation.getTrophectoderm()));
		RebiospyFromCycle rebiospyFromCycle = new RebiospyFromCycle();
		// The rebiopsy block combines a formatted date, a source sample ID and a value, each
		// defaulting to "" when its column is null.
		rebiospyFromCycle.setDate(getModifiedDate(imsTrfInformation.getRebiopsy_from_cycle_date()));
		rebiospyFromCycle.setFromSampleID(getValueOrNull(imsTrfInformation.getFromSampleID()));
		rebiospyFromCycle.setValue(getValueOrNull(imsTrfInformation.getRebiopsyFromCycle()));
		sampleType.setRebiopsyFromCycle(rebiospyFromCycle);
		specimenInformation.setSampleType(sampleType);
		AnticipatedCycle anticipatedCycle = new AnticipatedCycle();
		// Freeze-all is passed as text through `getValueOrNull`, not through the flag mapper, so a
		// Short 1 here is sent as "1" rather than "True".
		anticipatedCycle.setFreezeAllCycle(getValueOrNull(imsTrfInformation.getFreezeAllCycle()));
		trf.setAnticipatedCycle(anticipatedCycle);
		trf.setSpecimenInformation(specimenInformation);
		TestInformation testInformation = new TestInformation();
		PGTA pgta = new PGTA();
		// The three PGT-A flags are mapped independently. The code does not require that only one
		// of them is "True".
		pgta.setPGTAwithMosaic(getBooleanStringFromInteger(imsTrfInformation.getPGTAwithmosaicreporting()));
		pgta.setPGTAwithoutMosaic(getBooleanStringFromInteger(imsTrfInformation.getPGTAwithoutMosaic()));
		pgta.setValue(getBooleanStringFromInteger(imsTrfInformation.getPGTA()));
		testInformation.setPgta(pgta);
		PGTComplete pgtComplete = new PGTComplete();
		pgtComplete.setSendparentalkitstoclinic(getBooleanStringFromInteger(imsTrfInformation.getSendparentalkitstoclinic()));
		pgtComplete.setSendParentalKitstoPatientPartner(getBooleanStringFromInteger(imsTrfInformation.getSendParentalKitstoPatientPartner()));
		pgtComplete.setPGTAviaPGTaiSMwithMosaic(getBooleanStringFromInteger(imsTrfInformation.getPGTAviaPGTaiSMwithMosaic()));
		pgtComplete.setPGTAviaPGTaiSMwithoutMosaic(getBooleanStringFromInteger(imsTrfInformation.getPGTAviaPGTaiSMwithoutMosaic()));
		pgtComplete.setValue(getBooleanStringFromInteger(imsTrfInformation.getPGTComplete()));
		testInformation.setPgtComplete(pgtComplete);
		PGTM pgtm = new PGTM();
		PgtmOnly pgtmOnly = new PgtmOnly();
		pgtmOnly.setSpecifyGene(getValueOrNull(imsTrfInformation.getSpecifyGene()));
		// The PGT-M-only value comes from the PGTM column, while `addingPGTA`'s PGTMOnly below
		// reads a separate PGTMOnly column.
		pgtmOnly.setValue(getBooleanStringFromInteger(imsTrfInformation.getPGTM()));
		pgtm.setPgtmOnly(pgtmOnly);
		AddingPGTA addingPGTA = new AddingPGTA();
		addingPGTA.setPGTMOnly(getBooleanStringFromInteger(imsTrfInformation.getPGTMOnly()));
		addingPGTA.setSerialPerformPGTAfirst(getBooleanStringFromInteger(imsTrfInformation.getSerialPerformPGTAfirst()));
		addingPGTA.setSerialPerformPGTMfirst(getBooleanStringFromInteger(imsTrfInformation.getSerialPerformPGTMfirst()));
		addingPGTA.setSimultaneousPerformPGTMPGTA(getBooleanStringFromInteger(imsTrfInformation.getSimultaneousPerformPGTMPGTA()));
		addingPGTA.setPGTAReportMosaicism(getBooleanStringFromInteger(imsTrfInformation.getPGTAReportMosaicism()));
		addingPGTA.setPGTADonotReportMosaicism(getBooleanStringFromInteger(imsTrfInformation.getPGTADonotReportMosaicism()));
		addingPGTA.setPGTACompletePGT(getBooleanStringFromInteger(imsTrfInformation.getPGTACompletePGT()));
		addingPGTA.setHLAMatching(getBooleanStringFromInteger(imsTrfInformation.getHLAMatching()));
		pgtm.setAddingPGTA(addingPGTA);
		testInformation.setPgtm(pgtm);
		PGTSR pgtsr = new PGTSR();
		pgtsr.setValue(getBooleanStringFromInteger(imsTrfInformation.getPGTSR()));
		pgtsr.setPGTSRReportMosaicism(getBooleanStringFromInteger(imsTrfInformation.getPGTSRReportMosaicism()));
		pgtsr.setPGTSRDonotReportMosaicism(getBooleanStringFromInteger(imsTrfInformation.getPGTSRDonotReportMosaicism()));
		pgtsr.setPGTSRPGTComplete(getBooleanStringFromInteger(imsTrfInformation.getPGTSRPGTComplete()));
		testInformation.setPgtsr(pgtsr);
		Other other = new Other();
		ReportMosaicismPreviousCycle reportMosaicismPreviousCycle = new ReportMosaicismPreviousCycle();
		// Each previous-cycle block pairs a flag with its own date column, and a missing date is
		// sent as "".
		reportMosaicismPreviousCycle.setCycleDate(getModifiedDate(imsTrfInformation.getCycleDate()));
		reportMosaicismPreviousCycle.setValue(getBooleanStringFromInteger(imsTrfInformation.getReportMosaicismPreviousCycle()));
		other.setMaskSexResults(getBooleanStringFromInteger(imsTrfInformation.getMaskSexResults()));
		ReportPGTCompletePreviousCycle reportPGTCompletePreviousCycle = new ReportPGTCompletePreviousCycle();
		reportPGTCompletePreviousCycle.setPGTCycleDate(getModifiedDate(imsTrfInformation.getPGTCycleDate()));
		reportPGTCompletePreviousCycle.setValue(getBooleanStringFromInteger(imsTrfInformation.getReportPGTCompletePreviousCycle()));
		other.setReportMosaicismPreviousCycle(reportMosaicismPreviousCycle);
		other.setReportPGTCompletePreviousCycle(reportPGTCompletePreviousCycle);
		testInformation.setOther(other);
		// Comments default to "." rather than "", unlike the other text fields of this payload.
		testInformation.setComments(getValueOrDot(imsTrfInformation.getComments()));
		trf.setTestInformation(testInformation);
		IVFCenterInformation ivfCenterInformation = new IVFCenterInformation();
		// Center code and center name come from the tenant configuration, not from the row. The
		// four address fields are always ".".
		ivfCenterInformation.setCenterCode(cooperGenomicsLabConfiguration.getCenterCode());
		ivfCenterInformation.setIVFCenterName(cooperGenomicsLabConfiguration.getIvfCenterName());
		ivfCenterInformation.setIVFAddress(".");
		ivfCenterInformation.setIVFCity(".");
		ivfCenterInformation.setIVFState(".");
		ivfCenterInformation.setIVFPostalCode(".");
		ivfCenterInformation.setOrderDate(getModifiedDate(imsTrfInformation.getOrderingDate()));
		// The ordering physician column fills four fields: ordering physician, form completed by,
		// contact info and physician signature.
		ivfCenterInformation.setOrderingPhysician(getValueOrNull(imsTrfInformation.getOrderingPhysician()));
		ivfCenterInformation.setFormCompletedBy(getValueOrNull(imsTrfInformation.getOrderingPhysician()));
		ivfCenterInformation.setContactInfo(getValueOrNull(imsTrfInformation.getOrderingPhysician()));
		ivfCenterInformation.setPhysicianSignature(getValueOrNull(imsTrfInformation.getOrderingPhysician()));
		trf.setIvfCenterInformation(ivfCenterInformation);
		trfInformation.setTrf(trf);
		return trfInformation;
	}

	/**
	 * Returns the inverse of the single-cycle flag: 1 gives "False", any other value or null gives
	 * "True", as getBooleanStringFromInteger maps null to "False".
	 */
	private String getPGTAMultipleCycle(Short pgtaSingleCycle) {
		if(pgtaSingleCycle != null && pgtaSingleCycle == 1) {
			return FALSE;
		}else {
			return TRUE;
		}
	}

	/**
	 * A null value gives the empty string, and anything else gives its `toString()`, so a Short 3
	 * gives "3" and "False" stays "False".
	 */
	private String getValueOrNull(Object value) {
		return value != null ? value.toString() : "";
	}
	
	/**
	 * Like `getValueOrNull`, except that a null value gives "."; it is used for the comment fields
	 * of both payloads.
	 */
	private String getValueOrDot(Object value) {
		return value != null ? value.toString() : ".";
	}
	
	/**
	 * Returns exactly what `getValueOrNull` returns for every input.
	 */
	private String getValueOrEmpty(Object value) {
		return value != null ? value.toString() : "";
	}

	/**
	 * Formats with the MM/dd/yyyy pattern through `MpsDateUtil`, so month and day are zero-padded
	 * to two digits. A null date returns "".
	 */
	private String getModifiedDate(Date date) {
		if (date != null) {
			return MpsDateUtil.getStringFormattedDate(date, "MM/dd/yyyy");
		}
		return "";
	}

	/**
	 * Only the value 1 maps to "True". 0, 2, -1 and null all map to "False".
	 */
	private String getBooleanStringFromInteger(Short value) {
		if(value != null && value == 1) {
			return TRUE;
		}
		return FALSE;
	}

	/**
	 * Returns the lab configuration of the tenant now held in `TenantContext`, or null when none
	 * matches. Callers test the result with `ObjectUtils.isEmpty`, so the context must be set
	 * before this call.
	 */
	private ImsCooperGenomicsLabConfiguration getCooperTenantConfig() {
		
		Optional<ImsTenant> tenantConfig = null;
		
		try {
		   // The first configured tenant whose ID equals the current one wins, and later
		   // duplicates are ignored.
		   tenantConfig = imsServiceConfig.getServiceConfigurations(
					ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE, 
					ImsCooperGenomicsLabConfiguration.class.getName()).stream().filter(t -> t.getTenantId().equals(TenantContext.getTenantId())).findFirst();
		}catch(IllegalArgumentException | ClassNotFoundException e) {
			log.info(LF.format("Unable to fetch the tenant configuration for Cooper Genomics Service", 
					ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
			
			log.error("Error details: {}", e.getMessage());
		}
		
		if (tenantConfig.isPresent()) {
	        ImsTenant tenant = tenantConfig.get();
	        return (ImsCooperGenomicsLabConfiguration) tenant.getServiceConfiguration();
	    } else {
	        return null;
	    }
	}

	/**
	 * Runs synchronously, unlike the new-TRF and biopsy entry points. Validation failures and the
	 * missing-configuration `MpsValidationException` at the end therefore reach the caller
	 * directly.
	 */
	@Override
	public void updateTrfRequests(String meditabId, UpdateTRFRequest updateTRFRequest) {
		
		validateUpdateTRFRequest(meditabId, updateTRFRequest);
		
		// Sets the tenant before the configuration lookup, for the same reason as in the new-TRF
		// flow. An unknown `meditabId` leads to the `MpsValidationException` at the end.
		TenantContext.setTenantId(tenantIdMap.get(meditabId));
		
		if(StringUtils.isBlank(updateTRFRequest.getTrfIds()))  {
			log.error("Unable to Process the request due to TRF IDs are empty from IMS");
			throw new ValidationException("Unable to Process the request due to TRF IDs are empty from IMS");
		}
		
		log.info("TRF IDs: {} ", updateTRFRequest.getTrfIds());
		
		log.info(LF.format("Getting IMS Cooper Genomics Configuration :", TenantContext.getTenantId(), 
				ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
		
		ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		
		if(!ObjectUtils.isEmpty(cooperGenomicsLabConfiguration)) {
			
			// The same comma split and trim as for cycle IDs: "T1, T2" gives ["T1", "T2"].
			List<String> trfIdList = Arrays.stream(updateTRFRequest.getTrfIds().split(","))
                    .map(String::trim)  
                    .collect(Collectors.toList());
			
			for(String trfId: trfIdList) {
				log.info(LF.format("Calling IMS Update  TRF Procedure for TRF ID : " + trfId, TenantContext.getTenantId(),
						ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
				
				// Reads by TRF ID instead of by cycle ID. A missing row writes status 5 with a
				// null cycle ID and the TRF ID, then continues with the next TRF.
				IMSTrfInformation imsTrfInformation = cooperGenomicsLabSetupRepo.getTRFInfromationFromTRFID(trfId);
				
				if(ObjectUtils.isEmpty(imsTrfInformation)) {
					log.error("Unable to Process the Update Request due to TRF data not present in the database for TRF ID: " + trfId);
					cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 5, LabResponseStatus.CYCLE_DATA_NOT_PRESENT.toString());
					continue;
				}
				
				TRFInformation trfInformation = mapIMSTrfInformationToActualTRFRequest(imsTrfInformation,
						cooperGenomicsLabConfiguration);
				
				// Reuses the tenant's cached token shared with the other flows, and fetches one
				// only when the entry is missing or empty.
				if(StringUtils.isEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
					String accessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(), 
							cooperGenomicsLabConfiguration.getPassword(),
							cooperGenomicsLabConfiguration.getSubscriptionKey());
					
					this.cooperAccessTokens.put(TenantContext.getTenantId(), accessToken);
				}
				
				if(StringUtils.isNotEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
					TRFResponse trfResponse = sendUpdateTRFRequest(cooperGenomicsLabConfiguration.getSubscriptionKey(), 
							trfInformation, cooperAccessTokens.get(TenantContext.getTenantId()), trfId, false);
					if (!ObjectUtils.isEmpty(trfResponse)) {
						log.info(LF.format("Successfully Updated TRF with TRF ID : " + trfId, 
								TenantContext.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
						// Records status 6 under the TRF ID returned by the lab, with an empty
						// cycle ID and the same success text used for new TRFs.
						cooperGenomicsLabSetupRepo.updateRequestStatus(StringUtils.EMPTY, trfResponse.getTrfid(), 6, 
								LabResponseStatus.NEW_TRF_GENERATED_SUCCESSFULLY.toString());
					}else {
						log.error("Unable to Process the Update Request due to Failure in Request to Cooper Lab for TRF ID:  " + trfId);
					} 
					// Fires together with the error log just above whenever the response is null,
					// so a failed update is logged twice.
					if(ObjectUtils.isEmpty(trfResponse)){
						log.error("Unable to Process the request Lab Request for TRF ID: " + trfId);
					}
				}else {
					log.error("Unable to Process the request Lab Request due to token fetch failure for TRF ID: " + trfId);
					// Status 5 with a null cycle ID and the TRF ID being updated.
					cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 5, LabResponseStatus.TOKEN_FETCHING_FAILURE.toString());
				}
			}
			
		}else {
			log.error(LF.format("Unable to process the request due to absence of Tenant Configuration", 
					TenantContext.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
			throw new MpsValidationException("Unable to process the request due to absence of Tenant Configuration");
		}
	}

	/**
	 * Sends one TRF update and returns the parsed reply, or null. It mirrors the new-TRF send but
	 * adds the `trfProcessID` header and posts to `/updateTRF`. Status 5 failures are keyed by TRF
	 * ID with a null cycle ID, and a first 401 triggers one refreshed-token retry.
	 */
	@SuppressWarnings("unchecked")
	private TRFResponse sendUpdateTRFRequest(String subscriptionKey, 
			TRFInformation trfInformation, String accessToken, String trfId, boolean isRetry) {
		log.info(LF.format("Process Started of Sending the Update TRF Request to Cooper Genomics : " + trfId, 
				TenantContext.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
		String decryptedSubscriptionKey = "";
		String jsonString = "";
		ObjectMapper objectMapper = new ObjectMapper();
		Map<String, String> requestHeaders = new HashMap<>();
		Map<String, Object> requestParams = new HashMap<>();
		
		try {
			jsonString = objectMapper.writeValueAsString(trfInformation);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		try {
			decryptedSubscriptionKey = Cril.d(subscriptionKey);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Unable to decypted the SubscriptionKey for CooperGenomics due to :", e.getMessage());
			throw new MpsValidationException("Unable to decypted the SubscriptionKey for CooperGenomics for tenant with ID: "
					+ TenantContext.getTenantId());
		}
		
		requestHeaders.put(SUBSCRIPTIONKEY, decryptedSubscriptionKey);
		requestHeaders.put(TRFMESSAGEBODY, jsonString);
		requestHeaders.put(TRFTYPE, PGT);
		// Tells the lab which existing TRF to update. The rest of the headers match the new-TRF
		// call.
		requestHeaders.put(TRFPROCESSID, trfId);
		requestHeaders.put(HOST, cooperLabUrl);
		requestHeaders.put(CONTENTLENGTH, ZERO);
		requestHeaders.put(AUTHORIZATION, BEARER + accessToken);
		
		try {
			LinkedHashMap<String, String> response = (LinkedHashMap<String, String>) MpsUtil.Rest
					.postEntity("https://"+cooperLabUrl+"/api/TRFs/updateTRF", requestHeaders, 
							requestParams, MediaType.APPLICATION_JSON);
			return objectMapper.convertValue(response, TRFResponse.class);
		} catch (HttpClientErrorException | HttpServerErrorException e) {
			if (e.getRawStatusCode() == 400) {
				// No log line precedes these status writes, unlike the new-TRF send; the
				// repository write is the only trace of the failure code.
				cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 5, LabResponseStatus.BAD_REQUEST.toString());
		    } else if (e.getRawStatusCode() == 502) {
		    	cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 5, LabResponseStatus.BAD_GATEWAY_ERROR.toString());
		    } else if (e.getRawStatusCode() == 500) {
		    	cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 5, LabResponseStatus.INTERNAL_SERVER_ERROR.toString());
		    } else if (e.getRawStatusCode() == 412) {
		    	cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 5, LabResponseStatus.PRECONDITION_FAILED.toString());
		    } else if(e.getRawStatusCode() == 401 && !isRetry) {
		    	ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		    	String newAccessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(), cooperGenomicsLabConfiguration.getPassword(),
						cooperGenomicsLabConfiguration.getSubscriptionKey());
		    	cooperAccessTokens.put(TenantContext.getTenantId(), newAccessToken);
		    	// The retry replaces the tenant's cached token first, so the remaining TRFs in the
		    	// caller's loop use the new one.
		    	return sendUpdateTRFRequest(cooperGenomicsLabConfiguration.getSubscriptionKey(), 
		    			trfInformation, newAccessToken, trfId, true);
		    }
			return null;
		}
	}
	
	/**
	 * Runs on an executor thread when called through the Spring proxy, so its
	 * `ValidationException` never reaches the caller. If the tenant has no configuration, the
	 * method returns without a log line or any status write.
	 */
	@Async
	@Override
	public void postNewBiopsyRequest(String meditabId, BiopsyRequest biopsyRequest) {
		
		validateBiopsyRequest(meditabId, biopsyRequest);
		
		TenantContext.setTenantId(tenantIdMap.get(meditabId));

		// The configuration is read before the blank check below. Both depend only on the request
		// and on the tenant set just above.
		ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		
		if(StringUtils.isBlank(biopsyRequest.getTrfIds())) {
			throw new ValidationException("Unable to Process the request due to empty TRF ID's in the API request from IMS.");
		}
		
		if(!ObjectUtils.isEmpty(cooperGenomicsLabConfiguration)) {
			// The comma split and trim turn "T1,T2" into two TRF IDs, each handled independently
			// in the loop.
			List<String> trfIdsList = Arrays.stream(biopsyRequest.getTrfIds().split(","))
	                .map(String::trim)  
	                .collect(Collectors.toList());
			
			if(!CollectionUtils.isEmpty(trfIdsList)) {
				for(String trfId: trfIdsList) {
					
					log.info("Calling IMS Procedure for Geting Biopsy Patient Data");
					
					// Two reads per TRF: a single patient row, then the embryo rows. Both feed
					// `mapImsBiopsyInformation`.
					ImsBiopsyPatientInformation imsBiopsyPatientInformation = cooperGenomicsLabSetupRepo.getPatientBiopsyInformation(trfId);
					
					log.info("Calling IMS Procedure for Geting Biopsy Embryo Data");
					
					List<ImsBiopsyEmbryoInformation> imsBiopsyEmbryoInformation = cooperGenomicsLabSetupRepo.getPatientBiopsyEmbryoInformation(trfId);
					
					BiopsyInformationRequest biopsyInformationRequest = mapImsBiopsyInformation(
							imsBiopsyPatientInformation, imsBiopsyEmbryoInformation,
							cooperGenomicsLabConfiguration);
					
					// A null mapping result means the patient row was missing. That writes status
					// 8 with `CYCLE_DATA_NOT_PRESENT` and skips the token fetch.
					if(ObjectUtils.isEmpty(biopsyInformationRequest)) {
						log.error("Unable to Process the Biopsy Request due to biopsy data not present in the database for TRF ID: " + trfId);
						cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 8, LabResponseStatus.CYCLE_DATA_NOT_PRESENT.toString());
						continue;
					}
					
					// Shares the tenant's token with the TRF paths, so a token obtained there is
					// reused here.
					if(StringUtils.isEmpty(this.cooperAccessTokens.get(TenantContext.getTenantId()))) {
						log.info("Retriving the access token for cooper genomics for biopsy");
						String accessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(),
								cooperGenomicsLabConfiguration.getPassword(), cooperGenomicsLabConfiguration.getSubscriptionKey());
						
						this.cooperAccessTokens.put(TenantContext.getTenantId(), accessToken);
					}
					
					if(!StringUtils.isEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
						// Passes the tenant's current cached token. A first 401 inside the send
						// method replaces that cached token before its single retry.
						TRFResponse trfResponse = sendBiopsyRequest(cooperGenomicsLabConfiguration.getSubscriptionKey(), 
								biopsyInformationRequest, cooperAccessTokens.get(TenantContext.getTenantId()), trfId, false);
						
						log.info(LF.format("Successfully Send Biopsy with  TRF ID: " + trfId, TenantContext.getTenantId(), ImsServices.COOPER_GENOMICS_LAB_SETUP_SERVICE.toString()));
						
						if(!ObjectUtils.isEmpty(trfResponse)) {
							log.info("Updating status in IMS DB with status : " + LabResponseStatus.BIOPSY_SHEET_SEND_SUCCESSFULLY.toString() + 
									" with status code : " + 7);
							
							// Status 7 marks a sent biopsy sheet, keyed by TRF ID with a null
							// cycle ID.
							cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 7, 
									LabResponseStatus.BIOPSY_SHEET_SEND_SUCCESSFULLY.toString());
						}else {
							log.error(LF.format("Unable to process the Biopsy Sheet Request due to API failure from Cooper End for TRF ID" + trfId));
						}
					}else {
						log.error("Unable to Process the request due to token fetching failure Lab Request for cycle ID: " 
								+ trfId);
						log.info("Updating status in IMS DB with status : " + LabResponseStatus.TOKEN_FETCHING_FAILURE.toString() + 
								" with status code : " + 8);
						// Status 8 marks biopsy failures, the same code `sendBiopsyRequest` writes
						// for the HTTP errors it handles.
						cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 8, LabResponseStatus.TOKEN_FETCHING_FAILURE.toString());
					}
				}
			}
		}
	}
	
	/**
	 * Sends one biopsy sheet and returns the parsed reply, or null. The JSON travels in the
	 * `biopsyMessageBody` header, with the TRF ID in the `trfId` header, to `/addBiopsyDoc`.
	 * Handled failures write status 8, and a first 401 retries once with a refreshed token.
	 */
	@SuppressWarnings("unchecked")
	private TRFResponse sendBiopsyRequest(String subscriptionKey, 
			BiopsyInformationRequest biopsyInformationRequest, String accessToken, String trfId, boolean isRetry) {
		String decryptedSubscriptionKey = "";
		String jsonString = "";
		ObjectMapper objectMapper = new ObjectMapper();
		Map<String, String> requestHeaders = new HashMap<>();
		Map<String, Object> requestParams = new HashMap<>();
		
		try {
			// A serialization failure leaves "" in the header and the request is still sent.
			jsonString = objectMapper.writeValueAsString(biopsyInformationRequest);
		} catch (JsonProcessingException e) {
			e.printStackTrace();
		}
		
		try {
			decryptedSubscriptionKey = Cril.d(subscriptionKey);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Unable to decypted the SubscriptionKey for CooperGenomics due to :", e.getMessage());
			throw new MpsValidationException("Unable to decypted the SubscriptionKey for CooperGenomics for tenant with ID: "
					+ TenantContext.getTenantId());
		}
		
		requestHeaders.put(SUBSCRIPTIONKEY, decryptedSubscriptionKey);
		requestHeaders.put(BIOPSYMESSAGEBODY, jsonString);
		requestHeaders.put(TRFID, trfId);
		requestHeaders.put(HOST, cooperLabUrl);
		requestHeaders.put(CONTENTLENGTH, ZERO);
		requestHeaders.put(AUTHORIZATION, BEARER + accessToken);
		
		try {
			LinkedHashMap<String, String> response = (LinkedHashMap<String, String>) MpsUtil.Rest
					.postEntity("https://"+cooperLabUrl+"/api/TRFs/addBiopsyDoc", requestHeaders, 
							requestParams, MediaType.APPLICATION_JSON);
			return objectMapper.convertValue(response, TRFResponse.class);
		} catch (HttpClientErrorException | HttpServerErrorException e) {
			if (e.getRawStatusCode() == 400) {
				log.info("Updating status in IMS DB with status : " + LabResponseStatus.BAD_REQUEST.toString() + 
						" with status code : " + 8);
		        // Failures are keyed by TRF ID with a null cycle ID and status 8, matching the
		        // token-failure write in the caller.
		        cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 8, LabResponseStatus.BAD_REQUEST.toString());
		    } else if (e.getRawStatusCode() == 502) {
		    	log.info("Updating status in IMS DB with status : " + LabResponseStatus.BAD_GATEWAY_ERROR.toString() + 
						" with status code : " + 8);
		    	cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 8, LabResponseStatus.BAD_GATEWAY_ERROR.toString());
		    } else if (e.getRawStatusCode() == 500) {
		    	log.info("Updating status in IMS DB with status : " + LabResponseStatus.INTERNAL_SERVER_ERROR.toString() + 
						" with status code : " + 8);
		    	cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 8, LabResponseStatus.INTERNAL_SERVER_ERROR.toString());
		    } else if (e.getRawStatusCode() == 412) {
		    	log.info("Updating status in IMS DB with status : " + LabResponseStatus.PRECONDITION_FAILED.toString() + 
						" with status code : " + 8);
		    	cooperGenomicsLabSetupRepo.updateRequestStatus(null, trfId, 8, LabResponseStatus.PRECONDITION_FAILED.toString());
		    } else if(e.getRawStatusCode() == 401 && !isRetry) {
		    	ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		    	String newAccessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(), cooperGenomicsLabConfiguration.getPassword(),
						cooperGenomicsLabConfiguration.getSubscriptionKey());
		    	
		    	cooperAccessTokens.put(TenantContext.getTenantId(), newAccessToken);
		    	
		    	// Reuses the `subscriptionKey` argument unchanged, which is the stored form, so
		    	// `Cril.d` is applied again on the retry.
		    	return sendBiopsyRequest(subscriptionKey, 
		    			biopsyInformationRequest, newAccessToken, trfId, true);
		    }
			return null;
		}
		
	}

	/**
	 * Returns null only when the patient row is empty, which the caller treats as missing data.
	 * Otherwise it builds the patient block, a sample-and-center block and one sample entry per
	 * embryo row.
	 */
	private BiopsyInformationRequest mapImsBiopsyInformation(
			ImsBiopsyPatientInformation imsBiopsyPatientInformation,
			List<ImsBiopsyEmbryoInformation> imsBiopsyEmbryoInformation,
			ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration) {
		
		if(!ObjectUtils.isEmpty(imsBiopsyPatientInformation)) {
			
			BiopsyInformationRequest biopsyInformationRequest = new BiopsyInformationRequest();
			
			com.bravefen.client.ims.cooperlabsetup.bo.biopsy.PatientInformation patientInformation = new com.bravefen.client.ims.cooperlabsetup.bo.biopsy.PatientInformation();
			
			patientInformation.setPatientID(getValueOrNull(imsBiopsyPatientInformation.getPatientID()));
			patientInformation.setFirstName(getValueOrNull(imsBiopsyPatientInformation.getFirstName()));
			patientInformation.setLastName(getValueOrNull(imsBiopsyPatientInformation.getLastName()));
			patientInformation.setDOB(getModifiedDate(imsBiopsyPatientInformation.getDOB()));
			// Joins partner first and last name with a space. "X" with a null last name gives "X
			// ", and both null gives " ".
			patientInformation.setPartnerName(getValueOrEmpty(imsBiopsyPatientInformation.getPartnerFirstName())
					+ " " + getValueOrEmpty(imsBiopsyPatientInformation.getPartnerLastName()));
			patientInformation.setPartnerDOB(getModifiedDate(imsBiopsyPatientInformation.getPartnerDOB()));
			
			biopsyInformationRequest.setPatientInformation(patientInformation);
			
			SampleAndCenterInformation sampleAndCenterInformation = new SampleAndCenterInformation();
			
			com.bravefen.client.ims.cooperlabsetup.bo.biopsy.SampleType sampleType = new com.bravefen.client.ims.cooperlabsetup.bo.biopsy.SampleType();
			
			// These sample-type fields are fixed to "False" whatever the row holds. Only rebiopsy
			// comes from a column.
			sampleType.setD3Blastomere(getValueOrNull(FALSE));
			sampleType.setD5OR6Trophectoderm(getValueOrNull(FALSE));
			sampleType.setRebiopsy(getBooleanStringFromInteger(imsBiopsyPatientInformation.getRebiopsy()));
			
			com.bravefen.client.ims.cooperlabsetup.bo.biopsy.Other other = new com.bravefen.client.ims.cooperlabsetup.bo.biopsy.Other();
			
			// Both "other" text fields are fixed to the string "False".
			other.setOtherText(getValueOrNull(FALSE));
			other.setText(getValueOrNull(FALSE));
			
			sampleType.setOther(other);
			
			// Center name and code come from the tenant configuration, the same values sent in the
			// TRF payload.
			sampleAndCenterInformation.setIVFCenterName(cooperGenomicsLabConfiguration.getIvfCenterName());
			sampleAndCenterInformation.setCenterCode(cooperGenomicsLabConfiguration.getCenterCode());
			sampleAndCenterInformation.setSampleType(sampleType);
			
			CycleType cycleType = new CycleType();
			
			// Freeze-all and fresh-transfer are both fixed to "True" for every biopsy request.
			cycleType.setFreezeAllCycle(getValueOrNull(TRUE));
			cycleType.setFreshTransfer(getValueOrNull(TRUE));
			
			sampleAndCenterInformation.setCycleType(cycleType);
			
			DayOfLaserHatching dayOfLaserHatching = new DayOfLaserHatching();
			
			// Each laser-hatching day is a separate flag column, so several days can be "True" at
			// once.
			dayOfLaserHatching.setDay3(getBooleanStringFromInteger(imsBiopsyPatientInformation.getDay3()));
			dayOfLaserHatching.setDay5(getBooleanStringFromInteger(imsBiopsyPatientInformation.getDay5()));
			dayOfLaserHatching.setDay6(getBooleanStringFromInteger(imsBiopsyPatientInformation.getDay6()));
			dayOfLaserHatching.setLaserNotUsed(getBooleanStringFromInteger(imsBiopsyPatientInformation.getLaserNotUsed()));
			
			sampleAndCenterInformation.setDayOfLaserHatching(dayOfLaserHatching);
			
			// Embryologist names default to "", like the other text fields.
			sampleAndCenterInformation.setEmbryologistPerformingLoading(getValueOrEmpty(imsBiopsyPatientInformation.getEmbryologistPerformingLoading()));
			sampleAndCenterInformation.setEmbryologistPerformingBiopsy(getValueOrEmpty(imsBiopsyPatientInformation.getEmbryologistPerformingBiopsy()));
			sampleAndCenterInformation.setEmbryosFertilized(getValueOrNull(imsBiopsyPatientInformation.getEmbryosFertilized()));
			sampleAndCenterInformation.setEmbryosBiopsied(getValueOrNull(imsBiopsyPatientInformation.getEmbryosBiopsied()));
			
			DonorGameteUsed donorGameteUsed = new DonorGameteUsed();
			
			donorGameteUsed.setDonorGameteUsedNo(getBooleanStringFromInteger(imsBiopsyPatientInformation.getDonorGameteUsedNo()));
			donorGameteUsed.setDonorGameteUsedYes(getBooleanStringFromInteger(imsBiopsyPatientInformation.getDonorGameteUsedYes()));
			donorGameteUsed.setEggSpermAge(getValueOrNull(imsBiopsyPatientInformation.getEggSpermAge()));
			
			sampleAndCenterInformation.setDonorGameteUsed(donorGameteUsed);
			sampleAndCenterInformation.setBiopsyDate(getModifiedDate(imsBiopsyPatientInformation.getBiopsyDate()));
			// Planned transfer date, planned transfer time and buffer lot are always sent empty.
			sampleAndCenterInformation.setPlannedTransferDate("");
			sampleAndCenterInformation.setPlannedTransferTime("");
			sampleAndCenterInformation.setBufferLot("");
			
			biopsyInformationRequest.setSampleAndCenterInformation(sampleAndCenterInformation);
			
			List<BiopsySampleInformation> biopsySampleInformations = new ArrayList<>();
			
			// One sample entry per embryo row, in list order. An empty list sends no samples, and
			// the loop reads the list directly, so it must be non-null whenever the patient row
			// exists.
			for(ImsBiopsyEmbryoInformation biopsyEmbryoInformation : imsBiopsyEmbryoInformation) {
				BiopsySampleInformation biopsySampleInformation = new BiopsySampleInformation();
				
				biopsySampleInformation.setTubeSample(getValueOrNull(biopsyEmbryoInformation.getTubeSample()));
				biopsySampleInformation.setSampleStage(getValueOrNull(biopsyEmbryoInformation.getSampleStage()));
				// Cells biopsied, cells visualized and the cell or negative control field are
				// always empty. Embryo comments default to ".".
				biopsySampleInformation.setCellsBiopsied("");
				biopsySampleInformation.setCellsVisualizedInTube("");
				biopsySampleInformation.setEmbryoGrade(getValueOrEmpty(biopsyEmbryoInformation.getEmbryoGrade()));
				biopsySampleInformation.setCellOrNegativeControl("");
				biopsySampleInformation.setComments(getValueOrDot(biopsyEmbryoInformation.getComments()));
				biopsySampleInformation.setExternalSystemId(getValueOrNull(biopsyEmbryoInformation.getExternalSystemId()));
				
				biopsySampleInformations.add(biopsySampleInformation);
			}
			
			biopsyInformationRequest.setBiopsySampleInformations(biopsySampleInformations);
			
			return biopsyInformationRequest;
		}
		return null;
	}
	
	
	/**
	 * Runs synchronously. A token failure throws `MpsValidationException` to the caller part-way
	 * through the document list, and files already sent by then stay sent.
	 */
	@Override
	public void uploadBiopsyOrderDocuments(String meditabId, BiopsyOrderDocumentsRequest biopsyOrderDocumentsRequest) {
		
		validateBiopsyOrderDocumentsRequest(meditabId, biopsyOrderDocumentsRequest);
		
		// Sets the tenant before the configuration lookup and before every token access below.
		TenantContext.setTenantId(tenantIdMap.get(meditabId));
		
		if(StringUtils.isBlank(biopsyOrderDocumentsRequest.getBiopsyOrderId())) {
			throw new ValidationException("Unable to Process the Upload Biopsy Order Documents due to insufficient parameter");
		}
		
		if(StringUtils.isBlank(biopsyOrderDocumentsRequest.getTrfId())) {
			throw new ValidationException("Unable to Process the Upload Biopsy Order Documents due to insufficient parameter");
		}
		
		log.info("Biopsy Order ID : " + biopsyOrderDocumentsRequest.getBiopsyOrderId() + " and TRF ID: " + biopsyOrderDocumentsRequest.getTrfId());
		
		ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		
		if(!ObjectUtils.isEmpty(cooperGenomicsLabConfiguration)) {
			log.info("Calling Biopsy Order Documents Path Details Procedure");
			// Loads every document row for the biopsy order ID. A null or empty list ends the
			// method with nothing sent and no status written.
			List<ImsBiopsyOrderDocument> imsBiopsyOrderDocuments = cooperGenomicsLabSetupRepo.getBiopsyOrderDocumentPathDetails(
					biopsyOrderDocumentsRequest.getBiopsyOrderId());
			if(!CollectionUtils.isEmpty(imsBiopsyOrderDocuments)) {
				log.info("Successfully Retrived Data From Biopsy Order Documents");
			}
			if(!CollectionUtils.isEmpty(imsBiopsyOrderDocuments)) {
				for(ImsBiopsyOrderDocument imsBiopsyOrderDocument : imsBiopsyOrderDocuments) {
					log.info("Retriving the file with name: " + imsBiopsyOrderDocument.getBiopsy_document_path());
					// A document whose path is missing or unreadable is logged and skipped, and
					// the loop continues with the next one.
					File file = retrieveFile(imsBiopsyOrderDocument.getBiopsy_document_path());
					if(file != null) {
						// Name and extension are derived from the local file. For "a.b.pdf" the
						// name is "a.b.pdf" and the extension is "pdf".
						BiopsyOrderDocumentsFileDetails biopsyOrderDocumentsFileDetails = getFileDetails(file);
						
						if(StringUtils.isEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
							String accessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(),
									cooperGenomicsLabConfiguration.getPassword(), cooperGenomicsLabConfiguration.getSubscriptionKey());
							
							this.cooperAccessTokens.put(TenantContext.getTenantId(), accessToken);
						}
						
						if(!StringUtils.isEmpty(cooperAccessTokens.get(TenantContext.getTenantId()))) {
							log.info("Sending Supplement Document Request to Cooper");
							// The TRF ID from the request labels every document in the order, and
							// the send method retries a first 401 once.
							boolean isFileSendToCooperLab = sendBiopsyOrderDocumentFileToCooper(biopsyOrderDocumentsFileDetails, file, biopsyOrderDocumentsRequest.getTrfId(), 
									cooperAccessTokens.get(TenantContext.getTenantId()), cooperGenomicsLabConfiguration.getSubscriptionKey(), false);
							
							if(isFileSendToCooperLab) {
								log.info("File Successfully Send to Cooper Lab");
								log.info("Calling Biopsy Order Documents Procedure after successfully send document to cooper lab");
								// Runs once per sent file with the same biopsy order ID. With
								// three files sent, the repository call is made three times.
								cooperGenomicsLabSetupRepo.updateSendDocumentStatus(biopsyOrderDocumentsRequest.getBiopsyOrderId());
								log.info("Successfully Called the Biopsy Order Documents Procedure after document sent to cooper lab");
							}
							// A sent file is deleted when its delete_file flag is 1; a file that was
							// not sent stays. A failed File.delete() is silent.
							if(isFileSendToCooperLab && convertBooleanFromShort(imsBiopsyOrderDocument.getDelete_file())) {
								boolean isDeleted = file.delete();
								if (isDeleted) {
									log.info("File successfully sent to Cooper Lab and deleted.");
			                    } 
							}else if(isFileSendToCooperLab) {
								log.info("File was successfully sent to Cooper Lab but could not be deleted due to flag was false for delete.");
							}
						}else {
							log.error("Unable to Process the request Lab Request for TRF ID: " + biopsyOrderDocumentsRequest.getTrfId());
							// Thrown from inside the loop, so the remaining documents are not
							// attempted.
							throw new MpsValidationException("Unable to Process the request Lab Request for TRF ID: " + biopsyOrderDocumentsRequest.getTrfId()
							+ " for sending biopsy result with BiopsyOrderId due to failure in fetching token");
						}
					}else {
						log.error("Unable to Process the request due to file not accessible with file Path: "
					+ imsBiopsyOrderDocument.getBiopsy_document_path());
					}
				}
			}
		}else {
			// Reached only when the tenant has no lab configuration. Nothing is sent and no status
			// is written.
			log.error("Cannot Process the request due to no data present in the proceduere");
			
		}
	}
	/**
	 * Only the value 1 means true. 0 and null both keep the file after a successful send.
	 */
	private boolean convertBooleanFromShort(Short deleteFile) {
		if(deleteFile != null && deleteFile == 1) {
			return true;
		}
		return false;
	}

	/**
	 * Returns true only when the POST completes without an HTTP error. A Base64 encoding failure
	 * or any handled error status returns false, so the caller keeps the file and makes no
	 * repository update.
	 */
	private boolean sendBiopsyOrderDocumentFileToCooper(BiopsyOrderDocumentsFileDetails biopsyOrderDocumentsFileDetails, File file,
			String trfId, String accessToken, String subscriptionKey, boolean isRetry) {
		String decyptedSubscriptionKey = "";
		Map<String, String> requestHeaders = new HashMap<>();
		try {
			decyptedSubscriptionKey = Cril.d(subscriptionKey);
		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
				| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
			log.error("Unable to decypted the SubscriptionKey for CooperGenomics due to :", e.getMessage());
			throw new MpsValidationException("Unable to decypted the SubscriptionKey for CooperGenomics for tenant with ID: "
					+ TenantContext.getTenantId());
		}
		
		String encodedFileContent;
		try {
			// Reads the whole file into memory before sending, so a large document is held both as
			// bytes and as its longer Base64 string.
			encodedFileContent = encodeFileToBase64(file);
		} catch (IOException e) {
			log.error("Failed to encode the file to Base64 due to : " + e.getMessage());
			return false;
		}
		
		String supplementDocUrl = "https://" + cooperLabUrl + "/api/TRFs/addSupplementDoc"; 
		
		requestHeaders.put(SUBSCRIPTIONKEY, decyptedSubscriptionKey);
		// This endpoint receives the ID under the header `trfID`, spelled differently from the
		// `trfId` value of the `TRFID` constant used by `sendBiopsyRequest`.
		requestHeaders.put("trfID", trfId);
		requestHeaders.put(HOST, supplementDocUrl);
		requestHeaders.put(CONTENTLENGTH, ZERO);
		requestHeaders.put(AUTHORIZATION, BEARER + accessToken);
		requestHeaders.put(FILENAME, biopsyOrderDocumentsFileDetails.getFileName());
		System.out.println(biopsyOrderDocumentsFileDetails.getFileExtension() + " " + biopsyOrderDocumentsFileDetails.getFileName());
		// The extension is sent without its dot, and as "" when the file name has none.
		requestHeaders.put(FILETYPE, biopsyOrderDocumentsFileDetails.getFileExtension());
		
		try {
			// Unlike the other calls, the payload goes in the body as Base64 text with a
			// text/plain media type. The reply is read into `TRFResponse` and its `trfid` is
			// logged.
			TRFResponse trfResponse = MpsUtil.Rest.postEntityObjectWithMediaType(supplementDocUrl, requestHeaders, 
					encodedFileContent, MediaType.TEXT_PLAIN, TRFResponse.class);
			log.info("Successfully Uploaded the Document to Cooper with TRF ID : "	+ trfResponse.getTrfid());
			return true;
		} catch (HttpClientErrorException | HttpServerErrorException e) {
			// Error statuses are only logged here; no repository status is written for document
			// uploads. Any status not listed, and a second 401, return false.
			if (e.getRawStatusCode() == 400) {
				log.info("Error while sending File to cooper due to: " + LabResponseStatus.BAD_REQUEST.toString());
		    } else if (e.getRawStatusCode() == 502) {
		    	log.info("Error while sending File to cooper due to: " + LabResponseStatus.BAD_GATEWAY_ERROR.toString());
		    } else if (e.getRawStatusCode() == 500) {
		    	log.info("Error while sending File to cooper due to: " + LabResponseStatus.INTERNAL_SERVER_ERROR.toString());
		    } else if (e.getRawStatusCode() == 412) {
		    	log.info("Error while sending File to cooper due to: " + LabResponseStatus.BAD_REQUEST.toString());
		    } else if(e.getRawStatusCode() == 401 && !isRetry) {
		    	ImsCooperGenomicsLabConfiguration cooperGenomicsLabConfiguration = getCooperTenantConfig();
		    	String newAccessToken = getCooperLabAccessToken(cooperGenomicsLabConfiguration.getUserName(), cooperGenomicsLabConfiguration.getPassword(),
						cooperGenomicsLabConfiguration.getSubscriptionKey());
		    	
		    	cooperAccessTokens.put(TenantContext.getTenantId(), newAccessToken);
		    	
		    	// Re-reads the subscription key from the tenant configuration instead of reusing
		    	// the argument. The retried call then runs it through `Cril.d`.
		    	return sendBiopsyOrderDocumentFileToCooper(biopsyOrderDocumentsFileDetails, 
		    			file, trfId, newAccessToken, getCooperTenantConfig().getSubscriptionKey(), true);
		    }
			return false;
		}
		
	}
	
	/**
	 * Standard Base64 with padding: every 3 bytes become 4 characters. A 10-byte file gives 16
	 * characters, the last two being "==". The try-with-resources closes the stream even when the
	 * read fails.
	 */
	private String encodeFileToBase64(File file) throws IOException {
        try (FileInputStream fileInputStream = new FileInputStream(file)) {
            byte[] fileBytes = IOUtils.toByteArray(fileInputStream); // Read file into byte array
            return Base64.getEncoder().encodeToString(fileBytes); // Encode byte array to Base64 string
        }
    }
	
	
	/**
	 * Returns null for a path that does not exist or cannot be parsed, for example an
	 * `InvalidPathException`, and the caller skips that document. A directory passes the `exists`
	 * check, and its later read fails inside the Base64 step.
	 */
	private File retrieveFile(String biopsyDocumentFilePath) {
		
		try {
			Path path = Paths.get(biopsyDocumentFilePath);
			File file = path.toFile();
			if(file.exists()) {
				return file;
			}else {
				log.warn("File not found: {}", biopsyDocumentFilePath);
				return null;
			}
		}catch(Exception exception) {
			log.error("Error while retrieving file from the file system. Path: {}", biopsyDocumentFilePath, exception.getMessage());
			return null;
		}
		
	}

	/**
	 * `FilenameUtils.getExtension` takes the text after the last dot. "scan.tar.gz" gives "gz",
	 * and "README" gives "".
	 */
	private BiopsyOrderDocumentsFileDetails getFileDetails(File file) {
		String fileName = file.getName();
		String fileExtension  = FilenameUtils.getExtension(fileName);
		return new BiopsyOrderDocumentsFileDetails(fileName, fileExtension);
	}
}
