/*
 * Sends EngagedMD work for the current tenant: it copies a PDF from an S3 bucket to a local folder
 * and then deletes the related objects, and it posts patient records to the EngagedMD add_patient
 * endpoint, recording each result through EngagedMdRepo. The download and post paths look up the
 * tenant's EngagedMD configuration by matching TenantContext.getTenantId() against the configured
 * tenants, so the tenant id must be set before they run. The async post gets that tenant id from
 * the incoming meditab id, using a reverse map built in the constructor. Post results are written
 * back per transaction: status 2 when EngagedMD answers with an empty body, status 3 with a note
 * otherwise.
 */
package com.bravefen.client.ims.engagedmd.service.impl;

import com.amazonaws.SdkClientException;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.S3Object;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.MpsEngagedMdData;
import com.bravefen.bo.ims.config.ImsEngagedMdConfiguation;
import com.bravefen.client.ims.config.AwsEnvironment;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.engagedmd.bo.EngagedMdPatientData;
import com.bravefen.client.ims.engagedmd.bo.EngagedMdPatientDataPost;
import com.bravefen.client.ims.engagedmd.exception.EngagedMDException;
import com.bravefen.client.ims.engagedmd.repository.EngagedMdRepo;
import com.bravefen.client.ims.engagedmd.service.EngagedMdService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.MpsValidationException;
import com.bravefen.core.util.Cril;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;
import com.bravefen.core.util.MpsFileUtil;
import com.bravefen.core.util.MpsUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.axis.encoding.Base64;
import org.apache.axis.utils.StringUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ObjectUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;
import org.springframework.web.client.RestClientException;

@Service
public class EngagedMdServiceImpl implements EngagedMdService {

	private static final Logger log = LoggerFactory.getLogger(EngagedMdServiceImpl.class);

	@Autowired
	private ImsServiceConfigurations imsServiceConfig;

	@Autowired
	private AwsEnvironment awsEnvironment;

	@Autowired
	private EngagedMdRepo engagedMdRepo;

	/**
	 * Base address of the EngagedMD API; postDataToEngagedMd appends "/add_patient", so a base of
	 * "X" is called as "X/add_patient".
	 */
	@Value("${engaged-md.uri}")
	private String engagedMdUrl;
	
	/**
	 * Keyed by the values of the injected map and holding its keys, so a meditab id passed to the
	 * async post resolves to a tenant id; an unknown meditab id resolves to null.
	 */
	private Map<String, String> tenantIdMap;

	private Map<String, String> meditabIdsMap;

	/**
	 * Inverts the injected map into tenantIdMap; if two keys share one value, only the entry
	 * visited last during iteration is kept.
	 */
	public EngagedMdServiceImpl(@Qualifier("imsTenantsMeditabId") final Map<String, String> meditabIdsMap,
			ImsServiceConfigurations imsServiceConfig) {
		this.meditabIdsMap = meditabIdsMap;
		tenantIdMap = new HashMap<>();
		for (Map.Entry<String, String> entry : meditabIdsMap.entrySet()) {
            tenantIdMap.put(entry.getValue(), entry.getKey());
        }
	}

	/**
	 * Stored as the status-3 note when no configuration matches the current tenant, whether or not
	 * patient details were found.
	 */
	public static final String CONFIG_NOT_FOUND = "Service configuration not found.";

	/**
	 * Stored as the status-3 note when the configuration is found but the patient details are not.
	 */
	public static final String PATIENT_DETAILS_NOT_FOUND = "Patient details not found.";

	/**
	 * Copies the object at the record's PDF path from the configured bucket to the tenant's
	 * destination folder under the record's new file name, then deletes the XML, PDF and JSON
	 * objects. Lookup, copy and argument failures are logged and not rethrown.
	 */
	@SuppressWarnings("resource")
	@Override
	public void signedDocumentDownload(MpsEngagedMdData mpsEngagedMd) {

		// Kept outside the try so the finally block can shut down the client only when it was
		// actually built.
		AmazonS3 amazonS3Client = null;
		try {
			// Only the first tenant whose id equals the current TenantContext id is used; with no
			// match the method just logs an error in the else branch.
			Optional<ImsTenant> optionalTenant = imsServiceConfig.getServiceConfigurations(ImsServices.ENGAGED_MD, ImsEngagedMdConfiguation.class.getName()).stream()
					.filter(t -> t.getTenantId().equals(TenantContext.getTenantId())).findFirst();

			if (optionalTenant.isPresent()) {

				ImsTenant tenant = optionalTenant.get();
				ImsEngagedMdConfiguation engagedMdConfig = (ImsEngagedMdConfiguation) tenant.getServiceConfiguration();

				log.info(LF.format("Downloading signed document: " + mpsEngagedMd.getPdfFilePath(),
						TenantContext.getTenantId(), ImsServices.ENGAGED_MD.getName()));

				String accesskey = "";
				String secretAccesskey = "";

				// Both stored key values go through Cril.d; any of the listed javax.crypto or key
				// exceptions is turned into an MpsValidationException naming the tenant.
				try {
					accesskey = Cril.d(engagedMdConfig.getAwsConfiguration().getAccessKey());
					secretAccesskey = Cril.d(engagedMdConfig.getAwsConfiguration().getSecretAccessKey());

				} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
						| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
					log.error(LF.format("Error while decrypting access key and secret access key.", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.name()));
					throw new MpsValidationException("Error while decrypting access key and secret access key of EngagedMD aws bucket for tenant: "
							+ TenantContext.getTenantId());
				}

				// Region and bucket come from the application-wide AWS settings, while credentials
				// and destination folder come from the tenant's own configuration.
				String region = awsEnvironment.getStorage().getRegion();
				String bucket = awsEnvironment.getStorage().getBucket();
				String destinationPath = engagedMdConfig.getDestinationPath();

				// A new client is built on every call with static credentials, so a change to the
				// tenant's keys takes effect on the next download. It is shut down when the call ends.
				amazonS3Client = AmazonS3ClientBuilder.standard()
						.withCredentials(new AWSStaticCredentialsProvider(new BasicAWSCredentials(accesskey, secretAccesskey)))
						.withRegion(region).build();

				// The PDF path is used as the object key; an IOException while copying it reaches
				// the outer catch before any delete runs, so the bucket objects stay in place.
				S3Object object = amazonS3Client.getObject(bucket, mpsEngagedMd.getPdfFilePath());

				log.info("downloading EngagedMD xml: {} and pdf: {} files from AWS Bucket.", mpsEngagedMd.getXmlFilePath(),
						mpsEngagedMd.getPdfFilePath());

				// write the inputStream to a FileOutputStream
				FileUtils.copyInputStreamToFile(object.getObjectContent(), new File(destinationPath + "/" + mpsEngagedMd.getNewFileName()));

				// Deletes run only after the local copy succeeds; since the three deletes share
				// one try, a client failure on the XML delete also skips the PDF and JSON deletes.
				try {
					// Delete XML file from AWS bucket
					log.info("Deleting the XML File from the bucket with name: " + bucket + " file name: " + mpsEngagedMd.getXmlFilePath());
					MpsFileUtil.deleteFileFromAwsBucket(bucket, mpsEngagedMd.getXmlFilePath(), amazonS3Client);

					// Delete PDF file from AWS bucket
					log.info("Deleting the PDF File from the bucket with name: " + bucket + " file name: " + mpsEngagedMd.getPdfFilePath());
					MpsFileUtil.deleteFileFromAwsBucket(bucket, mpsEngagedMd.getPdfFilePath(), amazonS3Client);
					
					// Delete Json file from AWS bucket
					log.info("Deleting the JSON File from the bucket with name: " + bucket + " file name: "+mpsEngagedMd.getJsonFilePath());
					MpsFileUtil.deleteFileFromAwsBucket(bucket, mpsEngagedMd.getJsonFilePath(), amazonS3Client);
					

				} catch (SdkClientException e) {
					// A failed delete is only logged, so the download still counts as done even if
					// objects remain in the bucket.
					log.error(LF.format(e.getMessage(), TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
				}

			} else {
				log.error(LF.format("No valid EngagedMD service configuration found.", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.getName()));
			}

		} catch (IOException | IllegalArgumentException | ClassNotFoundException e) {
			// Covers copy failures and the IllegalArgumentException and ClassNotFoundException
			// declared by the configuration lookup.
			log.error(LF.format(
					"Error: " + e.getMessage() + ", while downloading: " + mpsEngagedMd.getPdfFilePath() + " signed document from AWS bucket: ",
					TenantContext.getTenantId(), ImsServices.ENGAGED_MD.getName()));
		} finally {
			// Runs on every exit path, including the early MpsValidationException, and only when a
			// client was built.
			if (amazonS3Client != null)
				amazonS3Client.shutdown();
		}

	}

	
	/**
	 * Loads the patient rows first and then finds the tenant configuration and builds a Basic
	 * Authorization header from the tenant's username and the Cril.d form of its password.
	 */
	@Override
	public void postPatientData() throws IllegalArgumentException, ClassNotFoundException {

		List<EngagedMdPatientData> patientData = null;
		try {
			log.info(LF.format("Loading the Data Dump Procedure :", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
			// Any failure while loading is logged and ends the method before the configuration is
			// read.
			patientData = engagedMdRepo.loadPatientData();

		} catch (Exception e) {
			log.error(LF.format("Unable to execute the Data Dump Procedure for EngagedMd", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.getName()));
			return;

		}

		// Unlike the load step, exceptions from this lookup are not caught here and propagate to
		// the caller through the declared throws clause.
		Optional<ImsTenant> optionalTenant = imsServiceConfig.getServiceConfigurations(ImsServices.ENGAGED_MD, ImsEngagedMdConfiguation.class.getName()).stream()
				.filter(t -> t.getTenantId().equals(TenantContext.getTenantId())).findFirst();

		if (optionalTenant.isPresent()) {
			ImsTenant tenant = optionalTenant.get();
			ImsEngagedMdConfiguation engagedMdConfiguation = (ImsEngagedMdConfiguation) tenant.getServiceConfiguration();
			String username = "";
			String password = "";

			username = engagedMdConfiguation.getUsername();
			try {
				password = Cril.d(engagedMdConfiguation.getPassword());
			} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
					| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
				log.error("Unable to decrypt EngagedMD password for client: {}");
				throw new MpsValidationException("Unable to decrypt EngagedMD password for client: ");
			}

			// Creating the auth header
			String authHeader = "Basic ".concat(new String(Base64.encode(username.concat(":").concat(password).getBytes(Charset.forName("US-ASCII")))));
			Map<String, String> requestHeaders = new HashMap<>();
			requestHeaders.put("Authorization", authHeader);

			for (EngagedMdPatientData data : patientData) {
			}
		}

	}

	/**
	 * Checks username, password and practice id in that order and throws on the first one that is
	 * null or empty; a value holding only spaces passes.
	 */
	@Override
	public void validateEngagedMdConfiguration(ImsEngagedMdConfiguation engagedMdConfiguation) {
		if (StringUtils.isEmpty(engagedMdConfiguation.getUsername())) {
			log.error("Username not found for EngagedMd for Tenant ID : {}", TenantContext.getTenantId());
			throw new MpsValidationException("User not found for EngagedMd.");
		}
		if (StringUtils.isEmpty(engagedMdConfiguation.getPassword())) {
			log.error("Password not found for EngagedMd for Client for Tenant ID : {}", TenantContext.getTenantId());
			throw new MpsValidationException("User not found for EngagedMd.");
		}
		if (StringUtils.isEmpty(engagedMdConfiguation.getPracticeId())) {
			log.error("PracticeId not found for EngagedMd for Client for Tenant ID : {}", TenantContext.getTenantId());
			throw new MpsValidationException("PracticeId not found for EngagedMd.");
		}
	}

	/**
	 * When called through the Spring proxy this runs on an executor thread and returns to the
	 * caller at once, so exceptions raised here reach the async uncaught-exception handler rather
	 * than the caller.
	 */
	@Async
	@Override
	public void postNewAndUpdatePatientInfomation(Integer tranId,String meditabId) throws EngagedMDException, IllegalArgumentException, ClassNotFoundException {
		
		// Rejects a null tranId or a null or empty meditabId before the tenant context is touched.
		validateIMSRequest(tranId,meditabId);
		
		// Must come before the logs and the configuration lookup, which both read
		// TenantContext.getTenantId(); an unknown meditabId sets null, so no tenant matches and
		// the note becomes CONFIG_NOT_FOUND.
		TenantContext.setTenantId(tenantIdMap.get(meditabId));
		
		log.info(LF.format("Validating the request with tranId: "+tranId, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
		
		log.info(LF.format("Calling IMS Procedure for Patient Details", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));

		EngagedMdPatientData engagedMdPatientData = null;

		// A failed lookup is only logged. engagedMdPatientData stays null, and nothing is posted
		// for it: the transaction gets status 3 below.
		try {
			engagedMdPatientData = engagedMdRepo.getPatientDetails(tranId);
		} catch (Exception e) {

			log.error(LF.format(
					"Unable to execute the patient details procedure with tranId: " + tranId + " due to: " + e.getMessage(), TenantContext.getTenantId(),
					ImsServices.ENGAGED_MD.toString()));
			log.error(e.getLocalizedMessage());
		}


		log.info(LF.format("Retriving EngagedMd Tenant Configuration", TenantContext.getTenantId(),ImsServices.ENGAGED_MD.toString()));


		// The note is picked before the check below: with no configuration it is CONFIG_NOT_FOUND;
		// with a configuration but a null patient record, for example after the lookup threw, it
		// is PATIENT_DETAILS_NOT_FOUND.
		ImsEngagedMdConfiguation engagedMdConfiguation = getEngagedMdConfiguration();
		String note = ObjectUtils.isEmpty(engagedMdConfiguation) ? CONFIG_NOT_FOUND : PATIENT_DETAILS_NOT_FOUND;
		
		// Posting needs both pieces; any other combination falls to the status-3 branch with the
		// note chosen above.
		if (!ObjectUtils.isEmpty(engagedMdConfiguation) && engagedMdPatientData != null) {
			String username = "";
			String password = "";

			username = engagedMdConfiguation.getUsername();
			try {
				password = Cril.d(engagedMdConfiguation.getPassword());
			} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException
					| InvalidAlgorithmParameterException | IllegalBlockSizeException | BadPaddingException e) {
				log.error("Unable to decrypt EngagedMD password for client: {}");
				throw new MpsValidationException("Unable to decrypt EngagedMD password for client: ");
			}
			
			log.info(LF.format("Process started of generating engagedmd token for patient data post request", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
			
			// The header is "Basic " plus the Base64 of "username:password" in US-ASCII; for
			// username "a" and password "b" the text "a:b" encodes to "YTpi", giving "Basic YTpi".
			// Characters outside ASCII become '?' before encoding.
			String authHeader = "Basic ".concat(new String(Base64.encode(username.concat(":").concat(password).getBytes(Charset.forName("US-ASCII")))));
			Map<String, String> requestHeaders = new HashMap<>();
			requestHeaders.put("Authorization", authHeader);
			// The practice id comes from the tenant configuration rather than from the patient
			// record.
			postDataToEngagedMd(requestHeaders,engagedMdPatientData,engagedMdConfiguation.getPracticeId(),tranId);
		}
		else {
			
			log.info(LF.format("Calling IMS Procedure for Updating status for TranId: " + tranId + " with status 3 with note" + note, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));

			try {
				// A failure to record the status is only logged, so the transaction may keep its
				// previous status.
				engagedMdRepo.updatePatientDataPostRequestStatus(tranId, 3, note);
				log.info(LF.format("Successfully executed IMS Procedure for Updating status for TranId: " + tranId + " with status 3 for" + note, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));

			} catch (Exception e) {
				log.info(LF.format("Error while calling IMS Procedure for Updating status for TranId: " + tranId + " due to: " + e.getMessage(), TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
				log.info(e.getLocalizedMessage());
				
			}

		}

	}

	/**
	 * Returns the first configuration whose tenant id equals the current TenantContext id, or null
	 * when none matches or the lookup throws.
	 */
	private ImsEngagedMdConfiguation getEngagedMdConfiguration()  {

		Optional<ImsTenant> tenantConfig = null;
		try {
			tenantConfig = imsServiceConfig.getServiceConfigurations(ImsServices.ENGAGED_MD, ImsEngagedMdConfiguation.class.getName()).stream()
					.filter(t -> t.getTenantId().equals(TenantContext.getTenantId())).findFirst();
		} catch (IllegalArgumentException | ClassNotFoundException e) {
			
			log.info(LF.format("Unable to fetch the tenant configuration for EngagedMd Service", ImsServices.ENGAGED_MD.toString()));
			
			log.error("Error details: {}", e.getMessage());
		}

		// tenantConfig stays null when the lookup threw, so both checks are needed before reading
		// it.
		if (tenantConfig != null && tenantConfig.isPresent()) {
			ImsTenant tenant = tenantConfig.get();
			return (ImsEngagedMdConfiguation) tenant.getServiceConfiguration();
		}
		return null;
	}

	
	/* API Used Here add_patient */
	public void postDataToEngagedMd(Map<String, String> requestHeaders, EngagedMdPatientData data,String practiceId,Integer tranId) {

		// Only RestClientException is caught here; any other exception from mapping or posting
		// propagates out of the async caller.
		try {
			EngagedMdPatientDataPost patientData = new EngagedMdPatientDataPost();
			
			patientData.setFirstName(data.getFirstname());
			patientData.setLastName(data.getLastname());
			patientData.setPracticeId(practiceId);
			patientData.setEmrId(data.getEmrId());
			patientData.setEmail(data.getEmail());
			// Dates are sent as "MM/dd/yyyy", so 5 March 1990 becomes "03/05/1990"; a null
			// birthday is sent as null.
			if (data.getBirthday() != null)
				patientData.setBirthday(MpsDateUtil.getStringFormattedDate(data.getBirthday(), "MM/dd/yyyy"));
			else
				patientData.setBirthday(null);
			patientData.setPersonalId(data.getPersonalId()) ;
			// The stored short flag becomes a boolean through getBooleanFromShort.
			patientData.setHasPartner(getBooleanFromShort(data.getHasPartner()));
			patientData.setPartnerFirstName(data.getPartnerFirstName());
			patientData.setPartnerLastName(data.getPartnerLastName());
			patientData.setPartnerEmail(data.getPartnerEmail());
			patientData.setPartnerEmrId(data.getPartnerEmrId());
			patientData.setPartnerPersonalId(data.getPartnerPersonalId());
			if (data.getPartnerBirthday() != null)
				patientData.setPartnerBirthday(MpsDateUtil.getStringFormattedDate(data.getPartnerBirthday(), "MM/dd/yyyy"));
			else
				patientData.setPartnerBirthday(null);

			// An empty or null response body is treated as success; any returned text is treated
			// as an error and stored as the status-3 note.
			String result = MpsUtil.Rest.post(engagedMdUrl.concat("/add_patient"), requestHeaders, patientData);
			
			if (StringUtils.isEmpty(result)) {
				log.info(LF.format("Successfully Sent the Patient Data to EngagedMd with PatientId: "+data.getEmrId(), TenantContext.getTenantId(),ImsServices.ENGAGED_MD.toString()));

				try {
					log.info(LF.format("Calling IMS Procedure for Updating status for TranId: "+tranId+" and with status 2", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
					
					// Status 2 is recorded with no note; if recording fails it is only logged and
					// the post is not retried.
					engagedMdRepo.updatePatientDataPostRequestStatus(tranId, 2, null);

					log.info(LF.format("Successfully executed IMS Procedure for Updating status for TranId: "+tranId+" and with status 2", TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));

				} catch (Exception e) {
					log.info(LF.format("Error while calling IMS Procedure for Updating status for TranId: "+tranId+" due to: "+e.getMessage(), TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
					log.info(e.getLocalizedMessage());

				}

			} else {
				log.info(LF.format("Unable to send the Patient Data to EngagedMd with PatientId: "+data.getEmrId(), TenantContext.getTenantId(),ImsServices.ENGAGED_MD.toString()));
				
				log.info(LF.format("Calling IMS Procedure for Updating status for TranId: "+tranId+" with status 3 and with engagedMD Response: "+result, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
				
				try {

					// The raw EngagedMD response text is stored as the note.
					engagedMdRepo.updatePatientDataPostRequestStatus(tranId, 3, result);
					
					log.info(LF.format("Successfully executed IMS Procedure for Updating status for TranId: "+tranId+" with status 3 and with engagedMD Response: "+result, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));


				} catch (Exception e) {
					log.info(LF.format("Error while calling IMS Procedure for Updating status for TranId: "+tranId+" due to: "+e.getMessage(), TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
					log.info(e.getLocalizedMessage());

				}

			}

		} catch (RestClientException e) {

			String errorMessage = null;

			log.error("Error details: {}", e.getLocalizedMessage());

			log.info(LF.format("Unable to send the Patient Data to EngagedMd with PatientId: "+data.getEmrId(), TenantContext.getTenantId(),ImsServices.ENGAGED_MD.toString()));


			// Only an exact message of "400 Bad Request" is replaced by the user-facing text; any
			// other message, including other 4xx or 5xx texts, is stored as it is.
			if (e.getMessage().equals("400 Bad Request"))
				
				errorMessage = "Some required information is missing or incorrect. Please check all fields and try again.";
			
			else
				errorMessage = e.getMessage();
			
			log.info(LF.format("Calling IMS Procedure for Updating status for TranId: "+tranId+" with status 3 and with engagedMD Response: "+errorMessage, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
			
			try {

				
				// The transaction is marked status 3 with the chosen message; failures here are
				// logged and swallowed like the other status updates.
				engagedMdRepo.updatePatientDataPostRequestStatus(tranId, 3, errorMessage);
				
				log.info(LF.format("Successfully executed IMS Procedure for Updating status for TranId: "+tranId+" with status 3 and with engagedMd response: "+errorMessage, TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));

			} catch (Exception exception) {
				
				log.info(LF.format("Error while calling IMS Procedure for Updating status for TranId: "+tranId+" due to: "+exception.getMessage(), TenantContext.getTenantId(), ImsServices.ENGAGED_MD.toString()));
				
				log.info(exception.getLocalizedMessage());
			}

		}
	}
	
	/**
	 * Only the value 1 maps to true; null, 0 and any other number map to false.
	 */
	private boolean getBooleanFromShort(Short hasPartner) {
		return hasPartner != null && hasPartner.shortValue() == 1;
	}

	/**
	 * Throws the checked EngagedMDException so an invalid request stops before any tenant lookup,
	 * repository call or post.
	 */
	private void validateIMSRequest(Integer tranId, String meditabId) throws EngagedMDException {

		if (tranId == null)
			throw new EngagedMDException("Unable to proceed the request due to tranId is null");

		if (com.amazonaws.util.StringUtils.isNullOrEmpty(meditabId))
			throw new EngagedMDException("Unable to proceed the request due to meditabId is null or empty");

	}
	
}
