/*
 * Stores and reads rows of the epa_transaction table for EpaTransaction objects using hand-written
 * native SQL instead of entity mappings. Each of the five methods first calls
 * imsCommonRepo.authenticateSybase(), then unwraps the Hibernate Session from the injected
 * EntityManager and runs a single statement. insert and update copy getter values into named
 * parameters and return the affected row count. The three lookups share one aliased column list
 * and differ only in their WHERE column. The column lists are kept by hand in all five statements,
 * so a new field needs matching edits in each.
 */
package com.bravefen.client.ims.surescript.repository.impl;

import com.bravefen.client.ims.core.repository.ImsCommonRepo;
import com.bravefen.client.ims.surescript.bo.EpaTransaction;
import com.bravefen.client.ims.surescript.repository.EpaTransactionRepo;
import com.bravefen.core.util.MpsDateUtil;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
@Repository
public class EpaTransactionRepoImpl implements EpaTransactionRepo {
	
	/**
	 * The container injects a shared, transaction-aware EntityManager for the persistence unit
	 * named "entityManagerFactory"; that name must match a configured unit or startup fails.
	 * Because the proxy resolves to the EntityManager bound to the current transaction, the
	 * Session unwrapped from it in each method runs its native statements inside that same
	 * transaction. The field is never reassigned, so all methods of this singleton use the same
	 * proxy.
	 */
	@PersistenceContext(unitName = "entityManagerFactory")
    private EntityManager entityManager;
	
	 /**
	  * Field-injected by Spring and package-private. Its only use here is the authenticateSybase()
	  * call at the top of each method. If the class were built with new instead of being obtained
	  * from Spring, this field would stay null and every method would fail with a
	  * NullPointerException on its first line, before any SQL runs.
	  */
	 @Autowired
	    ImsCommonRepo imsCommonRepo;
	
	/**
	 * Adds one epa_transaction row built from every getter listed below and returns the count from
	 * executeUpdate, boxed to Integer. A single VALUES list describes one row. Database errors
	 * such as a constraint violation come back as exceptions from executeUpdate, not as a zero
	 * count. A null epaTransaction reaches the query build before any getter is called, so the
	 * NullPointerException appears at the first getter, after authenticateSybase() has already
	 * run.
	 */
	@Override
	public Integer insert(final EpaTransaction epaTransaction) {
		// Runs before the Session is touched or any SQL is prepared. Each method in this class
		// keeps the same order, so whatever this call sets up is in place before the INSERT
		// executes. Moving it below executeUpdate would run the statement without it.
		imsCommonRepo.authenticateSybase();
		// unwrap exposes the Hibernate Session behind the JPA EntityManager. That gives access to
		// createSQLQuery and to the org.hibernate.Query methods used here: setParameter with an
		// explicit Type, and, in the lookups, setResultTransformer. Plain JPA queries lack these.
		// The Session belongs to the EntityManager and its transaction, so it is neither opened
		// nor closed here.
		Session session = entityManager.unwrap(Session.class);
    	  // Columns and VALUES placeholders pair by position: tran_id takes :tranid first, and
    	  // resp_patient_ssno takes :respPatientSSN last. Adding a column at one position but its
    	  // placeholder at another shifts every later value into the wrong column. Parameters bind
    	  // by name, so the order of the setParameter calls does not matter. However, each :name
    	  // must be bound before executing, and Hibernate rejects a name that the SQL lacks.
    	  // resp_pa_case_id is filled from getResponsePaCaseId() through :resPaId, while
    	  // resp_pa_id is filled from getRespPaId() through :resppaid.
    	  Query query = session.createSQLQuery("INSERT INTO epa_transaction ( tran_id, bin, changedby_id, changed_date, createdby_id, created_date, daw, days_supply, doctor_id, dose_form, drug, drug_schedule, evening, group_id, health_plan_name, morning, ndc_code, night, no_of_refill, noon, office_id, patient_id, patient_pbm_member_id, payer_pbm_name, pcn, pharmacy_id, prescription_id, qty, qty_form, resp_attachments_included, resp_delete_errcode, resp_delete_errdesc, resp_delete_errmsg, resp_delete_is_deleted, resp_delete_ref_tran_id, resp_delete_time, resp_delete_tran_id, resp_delete_user_display_name,"
    	  		+ " resp_delete_user_fax_number, resp_delete_user_phone_number, resp_drug_benefit_name, resp_effective_date, resp_epa_id, resp_errcode, resp_errdesc, resp_errmsg, resp_expiration_date, resp_failed_med_0, resp_failed_med_1, resp_failed_med_2, resp_failed_med_3, resp_failed_med_4, resp_failed_med_5, resp_failed_med_6, resp_failed_med_7, resp_failed_med_8, resp_failed_med_9, resp_form_id, resp_form_search_text, resp_href, resp_html_url, resp_icd10_0, resp_icd10_1, resp_icd10_2, "
    	  		+ "resp_icd9_0, resp_icd9_1, resp_icd9_2, resp_is_deleted, resp_is_epa, resp_is_stale, resp_medical_benefit_name, resp_original_form_id, resp_pa_id, resp_pa_type, resp_patient_city, resp_patient_dob, resp_patient_email, resp_patient_firstname, resp_patient_gender, resp_patient_lastname, resp_patient_member_id, resp_patient_middlename,"
    	  		+ " resp_patient_pbm_member_id, resp_patient_phone_number, resp_patient_state, resp_patient_street_1, resp_patient_street_2, resp_patient_zip, resp_payer_bin, resp_payer_group_id, resp_payer_pcn, resp_pdf_url, resp_pharmacy_city, resp_pharmacy_fax_number, resp_pharmacy_name, resp_pharmacy_npi, resp_pharmacy_phone_number, resp_pharmacy_state, resp_pharmacy_street_1, resp_pharmacy_street_2,"
    	  		+ " resp_pharmacy_zip, resp_plan_outcome, resp_prescriber_city, resp_prescriber_clinic_name, resp_prescriber_fax_number, resp_prescriber_firstname, resp_prescriber_lastname, resp_prescriber_npi, resp_prescriber_phone_number, resp_prescriber_state, resp_prescriber_street_1, resp_prescriber_street_2, resp_prescriber_zip, resp_quantity_unit_of_measure,"
    	  		+ " resp_ref_tran_id, resp_request_created_time, resp_request_created_user_display_name, resp_request_created_user_fax_number, resp_request_created_user_phone_number, resp_request_fax_failed_time, resp_request_fax_failed_user_display_name, resp_request_fax_failed_user_fax_number, resp_request_fax_failed_user_phone_number, resp_response_from_plan,"
    	  		+ " resp_revision_id, resp_thumbnail_url, resp_token_id, resp_token_request_id, resp_tran_id, resp_urgent, resp_workflow_status, sig, strength, strength_value, task_status, updated_by, updated_date, messageid, resp_pa_case_id, "
    	  		+ "resp_pa_note, pa_cancel_reason_code, pa_cancel_note, is_patient_notified,resp_pharmacy_ncpdpid, resp_drug_code_qualifier, "
    	  		+ "resp_qty_qualifier,resp_drug_written_date, priority, resp_payer_id, resp_mutually_defined_id, resp_payer_pbm_name, cardholder_id, cardholder_last_name, cardholder_first_name,resp_payer_group_name,resp_prescribed_diagnosis,retro_req_messageid,resp_patient_ssno) VALUES ( :tranid, :bin, :changedbyId, :changeddate, :createdbyId, :createddate, :daw, :dayssupply, :doctorid, :doseform, :drug, :drugschedule,"
    	  		+ " :evening, :groupid, :healthplanname, :morning, :ndccode, :night, :noofrefill, :noon, :officeid, :patientid, :patientpbmmemberid, :payerpbmname, :pcn, :pharmacyid, :prescriptionid, :qty, :qtyform, :respattachmentsincluded, :respdeleteerrcode, :respdeleteerrdesc, :respdeleteerrmsg, :respdeleteisdeleted, :respdeletereftranid, :respdeletetime, :respdeletetranid,"
    	  		+ " :respdeleteuserdisplayname, :respdeleteuserfaxnumber, :respdeleteuserphonenumber, :respdrugbenefitname, :respeffectivedate, :respepaid, :resperrcode, :resperrdesc, :resperrmsg, :respexpirationdate, :respfailedmed0, :respfailedmed1, :respfailedmed2, :respfailedmed3, :respfailedmed4, :respfailedmed5, :respfailedmed6, :respfailedmed7, :respfailedmed8, :respfailedmed9,"
    	  		+ " :respformid, :respformsearchtext, :resphref, :resphtmlurl, :respicd100, :respicd101, :respicd102, :respicd90, :respicd91, :respicd92, :respisdeleted, :respisepa, :respisstale, :respmedicalbenefitname, :resporiginalformid, :resppaid, :resppatype, :resppatientcity, :resppatientdob, :resppatientemail, :resppatientfirstname, :resppatientgender, :resppatientlastname, :resppatientmemberid, :resppatientmiddlename, "
    	  		+ ":resppatientpbmmemberid, :resppatientphonenumber, :resppatientstate, :resppatientstreet1, :resppatientstreet2, :resppatientzip, :resppayerbin, :resppayergroupid, :resppayerpcn, :resppdfurl, :resppharmacycity, :resppharmacyfaxnumber, :resppharmacyname, :resppharmacynpi, :resppharmacyphonenumber, :resppharmacystate, :resppharmacystreet1, :resppharmacystreet2,"
    	  		+ " :resppharmacyzip, :respplanoutcome, :respprescribercity, :respprescriberclinicname, :respprescriberfaxnumber, :respprescriberfirstname, :respprescriberlastname, :respprescribernpi, :respprescriberphonenumber, :respprescriberstate, :respprescriberstreet1, :respprescriberstreet2, :respprescriberzip, :respquantityunitofmeasure, :respreftranid, :resprequestcreatedtime, :resprequestcreateduserdisplayname,"
    	  		+ " :resprequestcreateduserfaxnumber, :resprequestcreateduserphonenumber, :resprequestfaxfailedtime, :resprequestfaxfaileduserdisplayname, :resprequestfaxfaileduserfaxnumber, :resprequestfaxfaileduserphonenumber, :respresponsefromplan, :resprevisionid, :respthumbnailurl, :resptokenid, :resptokenrequestid, :resptranid, :respurgent, :respworkflowstatus, :sig, :strength, :strengthvalue,"
    	  		+ " :taskstatus, :updatedby, :updateddate, :messageId, :resPaId, :respPaNote, :paCancelReasonCode, :paCancelNote, :isPatientNotified, :respPharmacyNcpdId, :respDrugCodeQualifier, :respQtyQualifier, :respDrugWrittenDate, :priority, :respPayerId, :respMutuallyDefinedId, :respPayerPbmName, :cardholderId, :cardholderLastName, :cardholderFirstName,:respPayerGroupName,:respPrescribedDiagnosis,:retroMessageId,:respPatientSSN)")
			 
				 .setParameter("tranid",epaTransaction.getTranId())
				 .setParameter("bin",epaTransaction.getBin())
				 .setParameter("changedbyId",epaTransaction.getChangedById())
				 .setParameter("changeddate",MpsDateUtil.getTimestamp(epaTransaction.getChangedDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("createdbyId",epaTransaction.getCreatedById())
				 .setParameter("createddate",MpsDateUtil.getTimestamp(epaTransaction.getCreatedDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("daw",epaTransaction.getDaw())
				 .setParameter("dayssupply",epaTransaction.getDaysSupply())
				 .setParameter("doctorid",epaTransaction.getDoctorId())
				 .setParameter("doseform",epaTransaction.getDoseForm())
				 .setParameter("drug",epaTransaction.getDrug())
				 .setParameter("drugschedule",epaTransaction.getDrugSchedule())
				 .setParameter("evening",epaTransaction.getEvening())
				 .setParameter("groupid",epaTransaction.getGroupId())
				 .setParameter("healthplanname",epaTransaction.getHealthPlanName())
				 .setParameter("morning",epaTransaction.getMorning())
				 .setParameter("ndccode",epaTransaction.getNdcCode())
				 .setParameter("night",epaTransaction.getNight())
				 .setParameter("noofrefill",epaTransaction.getNoOfRefill())
				 .setParameter("noon",epaTransaction.getNoon())
				 .setParameter("officeid",epaTransaction.getOfficeId())
				 .setParameter("patientid",epaTransaction.getPatientId())
				 .setParameter("patientpbmmemberid",epaTransaction.getPatientPbmMemberId())
				 .setParameter("payerpbmname",epaTransaction.getPayerPbmName())
				 .setParameter("pcn",epaTransaction.getPcn())
				 .setParameter("pharmacyid",epaTransaction.getPharmacyId())
				 .setParameter("prescriptionid",epaTransaction.getPrescriptionId())
				 .setParameter("qty",epaTransaction.getQty())
				 .setParameter("qtyform",epaTransaction.getQtyForm())
				 .setParameter("respattachmentsincluded",epaTransaction.getRespAttachmentsIncluded())
				 .setParameter("respdeleteerrcode",epaTransaction.getRespDeleteErrcode())
				 .setParameter("respdeleteerrdesc",epaTransaction.getRespDeleteErrdesc())
				 .setParameter("respdeleteerrmsg",epaTransaction.getRespDeleteErrmsg())
				 .setParameter("respdeleteisdeleted",epaTransaction.getRespDeleteIsDeleted())
				 .setParameter("respdeletereftranid",epaTransaction.getRespDeleteRefTranId())
				 .setParameter("respdeletetime",MpsDateUtil.getTimestamp(epaTransaction.getRespDeleteTime()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("respdeletetranid",epaTransaction.getRespDeleteTranId())
				 .setParameter("respdeleteuserdisplayname",epaTransaction.getRespDeleteUserDisplayName())
				 .setParameter("respdeleteuserfaxnumber",epaTransaction.getRespDeleteUserFaxNumber())
				 .setParameter("respdeleteuserphonenumber",epaTransaction.getRespDeleteUserPhoneNumber())
				 .setParameter("respdrugbenefitname",epaTransaction.getRespDrugBenefitName())
				 .setParameter("respeffectivedate",MpsDateUtil.getTimestamp(epaTransaction.getRespEffectiveDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("respepaid",epaTransaction.getRespEpaId())
				 .setParameter("resperrcode",epaTransaction.getRespErrcode())
				 .setParameter("resperrdesc",epaTransaction.getRespErrdesc())
				 .setParameter("resperrmsg",epaTransaction.getRespErrmsg())
				 .setParameter("respexpirationdate",MpsDateUtil.getTimestamp(epaTransaction.getRespExpirationDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("respfailedmed0",epaTransaction.getRespFailedMed0())
				 .setParameter("respfailedmed1",epaTransaction.getRespFailedMed1())
				 .setParameter("respfailedmed2",epaTransaction.getRespFailedMed2())
				 .setParameter("respfailedmed3",epaTransaction.getRespFailedMed3())
				 .setParameter("respfailedmed4",epaTransaction.getRespFailedMed4())
				 .setParameter("respfailedmed5",epaTransaction.getRespFailedMed5())
				 .setParameter("respfailedmed6",epaTransaction.getRespFailedMed6())
				 .setParameter("respfailedmed7",epaTransaction.getRespFailedMed7())
				 .setParameter("respfailedmed8",epaTransaction.getRespFailedMed8())
				 .setParameter("respfailedmed9",epaTransaction.getRespFailedMed9())
				 .setParameter("respformid",epaTransaction.getRespFormId())
				 .setParameter("respformsearchtext",epaTransaction.getRespFormSearchText())
				 .setParameter("resphref",epaTransaction.getRespHref())
				 .setParameter("resphtmlurl",epaTransaction.getRespHtmlUrl())
				 .setParameter("respicd100",epaTransaction.getRespIcd100())
				 .setParameter("respicd101",epaTransaction.getRespIcd101())
				 .setParameter("respicd102",epaTransaction.getRespIcd102())
				 .setParameter("respicd90",epaTransaction.getRespIcd90())
				 .setParameter("respicd91",epaTransaction.getRespIcd91())
				 .setParameter("respicd92",epaTransaction.getRespIcd92())
				 .setParameter("respisdeleted",epaTransaction.getRespIsDeleted())
				 .setParameter("respisepa",epaTransaction.getRespIsEpa())
				 .setParameter("respisstale",epaTransaction.getRespIsStale())
				 .setParameter("respmedicalbenefitname",epaTransaction.getRespMedicalBenefitName())
				 .setParameter("resporiginalformid",epaTransaction.getRespOriginalFormId())
				 .setParameter("resppaid",epaTransaction.getRespPaId())
				 .setParameter("resppatype",epaTransaction.getRespPaType())
				 .setParameter("resppatientcity",epaTransaction.getRespPatientCity())
				 .setParameter("resppatientdob",MpsDateUtil.getTimestamp(epaTransaction.getRespPatientDob()),StandardBasicTypes.DATE)
				 .setParameter("resppatientemail",epaTransaction.getRespPatientEmail())
				 .setParameter("resppatientfirstname",epaTransaction.getRespPatientFirstname())
				 .setParameter("resppatientgender",epaTransaction.getRespPatientGender())
				 .setParameter("resppatientlastname",epaTransaction.getRespPatientLastname())
				 .setParameter("resppatientmemberid",epaTransaction.getRespPatientMemberId())
				 .setParameter("resppatientmiddlename",epaTransaction.getRespPatientMiddlename())
				 .setParameter("resppatientpbmmemberid",epaTransaction.getRespPatientPbmMemberId())
				 .setParameter("resppatientphonenumber",epaTransaction.getRespPatientPhoneNumber())
				 .setParameter("resppatientstate",epaTransaction.getRespPatientState())
				 .setParameter("resppatientstreet1",epaTransaction.getRespPatientStreet1())
				 .setParameter("resppatientstreet2",epaTransaction.getRespPatientStreet2())
				 .setParameter("resppatientzip",epaTransaction.getRespPatientZip())
				 .setParameter("resppayerbin",epaTransaction.getRespPayerBin())
				 .setParameter("resppayergroupid",epaTransaction.getRespPayerGroupId())
				 .setParameter("resppayerpcn",epaTransaction.getRespPayerPcn())
				 .setParameter("resppdfurl",epaTransaction.getRespPdfUrl())
				 .setParameter("resppharmacycity",epaTransaction.getRespPharmacyCity())
				 .setParameter("resppharmacyfaxnumber",epaTransaction.getRespPharmacyFaxNumber())
				 .setParameter("resppharmacyname",epaTransaction.getRespPharmacyName())
				 .setParameter("resppharmacynpi",epaTransaction.getRespPharmacyNpi())
				 .setParameter("resppharmacyphonenumber",epaTransaction.getRespPharmacyPhoneNumber())
				 .setParameter("resppharmacystate",epaTransaction.getRespPharmacyState())
				 .setParameter("resppharmacystreet1",epaTransaction.getRespPharmacyStreet1())
				 .setParameter("resppharmacystreet2",epaTransaction.getRespPharmacyStreet2())
				 .setParameter("resppharmacyzip",epaTransaction.getRespPharmacyZip())
				 .setParameter("respplanoutcome",epaTransaction.getRespPlanOutcome())
				 .setParameter("respprescribercity",epaTransaction.getRespPrescriberCity())
				 .setParameter("respprescriberclinicname",epaTransaction.getRespPrescriberClinicName())
				 .setParameter("respprescriberfaxnumber",epaTransaction.getRespPrescriberFaxNumber())
				 .setParameter("respprescriberfirstname",epaTransaction.getRespPrescriberFirstname())
				 .setParameter("respprescriberlastname",epaTransaction.getRespPrescriberLastname())
				 .setParameter("respprescribernpi",epaTransaction.getRespPrescriberNpi())
				 .setParameter("respprescriberphonenumber",epaTransaction.getRespPrescriberPhoneNumber())
				 .setParameter("respprescriberstate",epaTransaction.getRespPrescriberState())
				 .setParameter("respprescriberstreet1",epaTransaction.getRespPrescriberStreet1())
				 .setParameter("respprescriberstreet2",epaTransaction.getRespPrescriberStreet2())
				 .setParameter("respprescriberzip",epaTransaction.getRespPrescriberZip())
				 .setParameter("respquantityunitofmeasure",epaTransaction.getRespQuantityUnitOfMeasure())
				 .setParameter("respreftranid",epaTransaction.getRespRefTranId())
				 .setParameter("resprequestcreatedtime",MpsDateUtil.getTimestamp(epaTransaction.getRespRequestCreatedTime()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("resprequestcreateduserdisplayname",epaTransaction.getRespRequestCreatedUserDisplayName())
				 .setParameter("resprequestcreateduserfaxnumber",epaTransaction.getRespRequestCreatedUserFaxNumber())
				 .setParameter("resprequestcreateduserphonenumber",epaTransaction.getRespRequestCreatedUserPhoneNumber())
				 .setParameter("resprequestfaxfailedtime",MpsDateUtil.getTimestamp(epaTransaction.getRespRequestFaxFailedTime()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("resprequestfaxfaileduserdisplayname",epaTransaction.getRespRequestFaxFailedUserDisplayName())
				 .setParameter("resprequestfaxfaileduserfaxnumber",epaTransaction.getRespRequestFaxFailedUserFaxNumber())
				 .setParameter("resprequestfaxfaileduserphonenumber",epaTransaction.getRespRequestFaxFailedUserPhoneNumber())
				 .setParameter("respresponsefromplan",epaTransaction.getRespResponseFromPlan())
				 .setParameter("resprevisionid",epaTransaction.getRespRevisionId())
				 .setParameter("respthumbnailurl",epaTransaction.getRespThumbnailUrl())
				 .setParameter("resptokenid",epaTransaction.getRespTokenId())
				 .setParameter("resptokenrequestid",epaTransaction.getRespTokenRequestId())
				 .setParameter("resptranid",epaTransaction.getRespTranId())
				 .setParameter("respurgent",epaTransaction.getRespUrgent())
				 .setParameter("respworkflowstatus",epaTransaction.getRespWorkflowStatus())
				 .setParameter("sig",epaTransaction.getSig())
				 .setParameter("strength",epaTransaction.getStrength())
				 .setParameter("strengthvalue",epaTransaction.getStrengthValue())
				 .setParameter("taskstatus",epaTransaction.getTaskStatus())
				 .setParameter("updatedby",epaTransaction.getUpdatedBy())
				 .setParameter("updateddate",MpsDateUtil.getTimestamp(epaTransaction.getUpdatedDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("messageId", epaTransaction.getMessageId())
		    	 .setParameter("resPaId", epaTransaction.getResponsePaCaseId())
		    	 .setParameter("respPaNote", epaTransaction.getResponsePaNote())
		    	 .setParameter("paCancelReasonCode", epaTransaction.getPaCancelReasonCode())
		    	 .setParameter("paCancelNote", epaTransaction.getPaCancelNote())
		    	 .setParameter("isPatientNotified", epaTransaction.isPatientNotified())
		    	 .setParameter("respPharmacyNcpdId", epaTransaction.getRespPharmacyNcpdId())
		    	 .setParameter("respDrugCodeQualifier", epaTransaction.getRespDrugCodeQualifier())
		    	 .setParameter("respQtyQualifier", epaTransaction.getRespQtyQualifier())
		    	 .setParameter("respDrugWrittenDate", epaTransaction.getRespDrugWrittenDate())
		    	 .setParameter("priority", epaTransaction.getPriority())
		    	 .setParameter("respPayerId", epaTransaction.getRespPayerId())
		    	 .setParameter("respMutuallyDefinedId", epaTransaction.getRespMutuallyDefinedId())
		    	 .setParameter("respPayerPbmName", epaTransaction.getRespPayerPbmName())
		    	 .setParameter("cardholderId", epaTransaction.getCardholderId())
		    	 .setParameter("cardholderLastName", epaTransaction.getCardholderLastName())
		    	 .setParameter("cardholderFirstName", epaTransaction.getCardholderFirstName())
		    	 .setParameter("respPayerGroupName", epaTransaction.getRespPayerGroupName())
		    	 .setParameter("respPrescribedDiagnosis", epaTransaction.getRespPrescribedDiagnosis())
		    	 .setParameter("retroMessageId", epaTransaction.getRetroMessageId())
		    	 .setParameter("respPatientSSN", epaTransaction.getRespPatientSSN());
    	  // Date fields above go through MpsDateUtil.getTimestamp with an explicit
    	  // StandardBasicTypes type, so a null date is still bound with a known SQL type.
    	  // resp_patient_dob is bound as DATE, while the other converted dates are bound as
    	  // TIMESTAMP. executeUpdate then sends the INSERT through the Session's connection at
    	  // once and returns the JDBC row count as an int, autoboxed to the Integer the interface
    	  // returns.
    	  return query.executeUpdate();
	}

	/**
	 * Rewrites the listed columns of the rows whose resp_epa_id and tran_id equal the object's
	 * respEpaId and tranId. It returns how many rows matched: 0 when none match, which raises no
	 * exception, so only the return value shows a miss. Every listed column takes the getter's
	 * current value, null included, so a partly filled object blanks the columns it leaves empty.
	 * Columns written only by insert keep their stored values: resp_drug_written_date, priority,
	 * resp_payer_id, resp_mutually_defined_id, resp_payer_pbm_name, the three cardholder columns,
	 * resp_payer_group_name, resp_prescribed_diagnosis, retro_req_messageid and resp_patient_ssno.
	 */
	@Override
	public Integer update(final EpaTransaction epaTransaction) {
		// Called first, as in insert, so its effect precedes the UPDATE. A caller that goes
		// straight to the Session would skip it.
		imsCommonRepo.authenticateSybase();
		// Same Session as the other methods in the current transaction, so an update following an
		// insert of the same row within one transaction sees the inserted row.
		Session session = entityManager.unwrap(Session.class);
    	  // :respepaid and :tranid appear both in SET and in WHERE, and Hibernate binds one value
    	  // to every occurrence of a name. Those two columns are therefore rewritten with the very
    	  // values they are matched on, so this method cannot change either key. For example, an
    	  // object with tranId T1 and respEpaId E1 touches only rows holding both T1 and E1.
    	  // is_doc_attached is written only here, from isDocAttached(), because insert does not
    	  // list it. Every column this SET writes is also read back by the lookups below, so load,
    	  // modify and update keeps unchanged columns intact.
    	  Query query = session.createSQLQuery("UPDATE epa_transaction SET "
    	  		+ " tran_id =:tranid, bin =:bin, changedby_id =:changedbyId, changed_date =:changeddate, "
    	  		+ "createdby_id =:createdbyId, created_date =:createddate, daw =:daw, days_supply =:dayssupply, "
    	  		+ "doctor_id =:doctorid, dose_form =:doseform, drug =:drug, drug_schedule =:drugschedule, "
    	  		+ "evening =:evening, group_id =:groupid, health_plan_name =:healthplanname, morning =:morning, "
    	  		+ "ndc_code =:ndccode, night =:night, no_of_refill =:noofrefill, noon =:noon, office_id =:officeid, "
    	  		+ "patient_id =:patientid, patient_pbm_member_id =:patientpbmmemberid, payer_pbm_name =:payerpbmname, "
    	  		+ "pcn =:pcn, pharmacy_id =:pharmacyid, prescription_id =:prescriptionid, qty =:qty, qty_form =:qtyform,"
    	  		+" resp_attachments_included =:respattachmentsincluded, resp_delete_errcode =:respdeleteerrcode, "
    	  		+ "resp_delete_errdesc =:respdeleteerrdesc, resp_delete_errmsg =:respdeleteerrmsg, "
    	  		+ "resp_delete_is_deleted =:respdeleteisdeleted, resp_delete_ref_tran_id =:respdeletereftranid,"
    	  		+" resp_delete_time =:respdeletetime, resp_delete_tran_id =:respdeletetranid, "
    	  		+ "resp_delete_user_display_name =:respdeleteuserdisplayname, "
    	  		+ "resp_delete_user_fax_number =:respdeleteuserfaxnumber, "
    	  		+ "resp_delete_user_phone_number =:respdeleteuserphonenumber, resp_drug_benefit_name =:respdrugbenefitname,"
    	  		+" resp_effective_date =:respeffectivedate, resp_epa_id =:respepaid, resp_errcode =:resperrcode, "
    	  		+ "resp_errdesc =:resperrdesc, resp_errmsg =:resperrmsg, resp_expiration_date =:respexpirationdate, "
    	  		+ "resp_failed_med_0 =:respfailedmed0, resp_failed_med_1 =:respfailedmed1, resp_failed_med_2 =:respfailedmed2, "
    	  		+ "resp_failed_med_3 =:respfailedmed3, resp_failed_med_4 =:respfailedmed4, resp_failed_med_5 =:respfailedmed5, "
    	  		+ "resp_failed_med_6 =:respfailedmed6, resp_failed_med_7 =:respfailedmed7, resp_failed_med_8 =:respfailedmed8, "
    	  		+ "resp_failed_med_9 =:respfailedmed9, resp_form_id =:respformid, resp_form_search_text =:respformsearchtext, "
    	  		+ "resp_href =:resphref, resp_html_url =:resphtmlurl, resp_icd10_0 =:respicd100, resp_icd10_1 =:respicd101, "
    	  		+ "resp_icd10_2 =:respicd102, resp_icd9_0 =:respicd90, resp_icd9_1 =:respicd91, resp_icd9_2 =:respicd92, "
    	  		+ "resp_is_deleted =:respisdeleted, resp_is_epa =:respisepa, resp_is_stale =:respisstale, "
    	  		+ "resp_medical_benefit_name =:respmedicalbenefitname, resp_original_form_id =:resporiginalformid, "
    	  		+ "resp_pa_id =:resppaid, resp_pa_type =:resppatype, resp_patient_city =:resppatientcity, "
    	  		+ "resp_patient_dob =:resppatientdob, resp_patient_email =:resppatientemail, "
    	  		+ "resp_patient_firstname =:resppatientfirstname, resp_patient_gender =:resppatientgender, "
    	  		+ "resp_patient_lastname =:resppatientlastname, resp_patient_member_id =:resppatientmemberid, "
    	  		+ "resp_patient_middlename =:resppatientmiddlename, resp_patient_pbm_member_id =:resppatientpbmmemberid, "
    	  		+ "resp_patient_phone_number =:resppatientphonenumber, resp_patient_state =:resppatientstate,"
    	  		+" resp_patient_street_1 =:resppatientstreet1, resp_patient_street_2 =:resppatientstreet2,"
    	  		+" resp_patient_zip =:resppatientzip, resp_payer_bin =:resppayerbin, resp_payer_group_id =:resppayergroupid, "
    	  		+ "resp_payer_pcn =:resppayerpcn, resp_pdf_url =:resppdfurl, resp_pharmacy_city =:resppharmacycity, "
    	  		+ "resp_pharmacy_fax_number =:resppharmacyfaxnumber, resp_pharmacy_name =:resppharmacyname, "
    	  		+ "resp_pharmacy_npi =:resppharmacynpi, resp_pharmacy_phone_number =:resppharmacyphonenumber, "
    	  		+ "resp_pharmacy_state =:resppharmacystate, resp_pharmacy_street_1 =:resppharmacystreet1,"
    	  		+ " resp_pharmacy_street_2 =:resppharmacystreet2, resp_pharmacy_zip =:resppharmacyzip, "
    	  		+ "resp_plan_outcome =:respplanoutcome, resp_prescriber_city =:respprescribercity,"
    	  		+" resp_prescriber_clinic_name =:respprescriberclinicname, resp_prescriber_fax_number =:respprescriberfaxnumber,"
    	  		+" resp_prescriber_firstname =:respprescriberfirstname, resp_prescriber_lastname =:respprescriberlastname, "
    	  		+ "resp_prescriber_npi =:respprescribernpi, resp_prescriber_phone_number =:respprescriberphonenumber, "
    	  		+ "resp_prescriber_state =:respprescriberstate, resp_prescriber_street_1 =:respprescriberstreet1,"
    	  		+" resp_prescriber_street_2 =:respprescriberstreet2, resp_prescriber_zip =:respprescriberzip, "
    	  		+ "resp_quantity_unit_of_measure =:respquantityunitofmeasure, resp_ref_tran_id =:respreftranid, "
    	  		+ "resp_request_created_time =:resprequestcreatedtime, resp_request_created_user_display_name =:resprequestcreateduserdisplayname, "
    	  		+ "resp_request_created_user_fax_number =:resprequestcreateduserfaxnumber, resp_request_created_user_phone_number =:resprequestcreateduserphonenumber, "
    	  		+ "resp_request_fax_failed_time =:resprequestfaxfailedtime, "
    	  		+ "resp_request_fax_failed_user_display_name =:resprequestfaxfaileduserdisplayname,"
    	  		+ " resp_request_fax_failed_user_fax_number =:resprequestfaxfaileduserfaxnumber, "
    	  		+ "resp_request_fax_failed_user_phone_number =:resprequestfaxfaileduserphonenumber, "
    	  		+ "resp_response_from_plan =:respresponsefromplan, resp_revision_id =:resprevisionid, "
    	  		+ "resp_thumbnail_url =:respthumbnailurl, resp_token_id =:resptokenid, "
    	  		+ "resp_token_request_id =:resptokenrequestid, resp_tran_id =:resptranid, "
    	  		+ "resp_urgent =:respurgent, resp_workflow_status =:respworkflowstatus, sig =:sig, "
    	  		+ "strength =:strength, strength_value =:strengthvalue, task_status =:taskstatus, updated_by =:updatedby, "
    	  		+ "updated_date =:updateddate, messageid = :messageId, resp_pa_case_id = :resPaId, "
    	  		+ "resp_pa_note = :respPaNote, pa_cancel_reason_code = :paCancelReasonCode, pa_cancel_note = :paCancelNote, "
    	  		+ "is_patient_notified = :isPatientNotified, resp_pharmacy_ncpdpid = :respPharmacyNcpdId, "
    	  		+ "resp_drug_code_qualifier = :respDrugCodeQualifier, resp_qty_qualifier = :respQtyQualifier, "
    	  		+ "is_doc_attached = :isDocAttached WHERE resp_epa_id = :respepaid and tran_id=:tranid")
    	  
				 .setParameter("tranid",epaTransaction.getTranId())
				 .setParameter("bin",epaTransaction.getBin())
				 .setParameter("changedbyId",epaTransaction.getChangedById())
				 .setParameter("changeddate",MpsDateUtil.getTimestamp(epaTransaction.getChangedDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("createdbyId",epaTransaction.getCreatedById())
				 .setParameter("createddate",MpsDateUtil.getTimestamp(epaTransaction.getCreatedDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("daw",epaTransaction.getDaw())
				 .setParameter("dayssupply",epaTransaction.getDaysSupply())
				 .setParameter("doctorid",epaTransaction.getDoctorId())
				 .setParameter("doseform",epaTransaction.getDoseForm())
				 .setParameter("drug",epaTransaction.getDrug())
				 .setParameter("drugschedule",epaTransaction.getDrugSchedule())
				 .setParameter("evening",epaTransaction.getEvening())
				 .setParameter("groupid",epaTransaction.getGroupId())
				 .setParameter("healthplanname",epaTransaction.getHealthPlanName())
				 .setParameter("morning",epaTransaction.getMorning())
				 .setParameter("ndccode",epaTransaction.getNdcCode())
				 .setParameter("night",epaTransaction.getNight())
				 .setParameter("noofrefill",epaTransaction.getNoOfRefill())
				 .setParameter("noon",epaTransaction.getNoon())
				 .setParameter("officeid",epaTransaction.getOfficeId())
				 .setParameter("patientid",epaTransaction.getPatientId())
				 .setParameter("patientpbmmemberid",epaTransaction.getPatientPbmMemberId())
				 .setParameter("payerpbmname",epaTransaction.getPayerPbmName())
				 .setParameter("pcn",epaTransaction.getPcn())
				 .setParameter("pharmacyid",epaTransaction.getPharmacyId())
				 .setParameter("prescriptionid",epaTransaction.getPrescriptionId())
				 .setParameter("qty",epaTransaction.getQty())
				 .setParameter("qtyform",epaTransaction.getQtyForm())
				 .setParameter("respattachmentsincluded",epaTransaction.getRespAttachmentsIncluded())
				 .setParameter("respdeleteerrcode",epaTransaction.getRespDeleteErrcode())
				 .setParameter("respdeleteerrdesc",epaTransaction.getRespDeleteErrdesc())
				 .setParameter("respdeleteerrmsg",epaTransaction.getRespDeleteErrmsg())
				 .setParameter("respdeleteisdeleted",epaTransaction.getRespDeleteIsDeleted())
				 .setParameter("respdeletereftranid",epaTransaction.getRespDeleteRefTranId())
				 .setParameter("respdeletetime",MpsDateUtil.getTimestamp(epaTransaction.getRespDeleteTime()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("respdeletetranid",epaTransaction.getRespDeleteTranId())
				 .setParameter("respdeleteuserdisplayname",epaTransaction.getRespDeleteUserDisplayName())
				 .setParameter("respdeleteuserfaxnumber",epaTransaction.getRespDeleteUserFaxNumber())
				 .setParameter("respdeleteuserphonenumber",epaTransaction.getRespDeleteUserPhoneNumber())
				 .setParameter("respdrugbenefitname",epaTransaction.getRespDrugBenefitName())
				 .setParameter("respeffectivedate",MpsDateUtil.getTimestamp(epaTransaction.getRespEffectiveDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("respepaid",epaTransaction.getRespEpaId())
				 .setParameter("resperrcode",epaTransaction.getRespErrcode())
				 .setParameter("resperrdesc",epaTransaction.getRespErrdesc())
				 .setParameter("resperrmsg",epaTransaction.getRespErrmsg())
				 .setParameter("respexpirationdate",MpsDateUtil.getTimestamp(epaTransaction.getRespExpirationDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("respfailedmed0",epaTransaction.getRespFailedMed0())
				 .setParameter("respfailedmed1",epaTransaction.getRespFailedMed1())
				 .setParameter("respfailedmed2",epaTransaction.getRespFailedMed2())
				 .setParameter("respfailedmed3",epaTransaction.getRespFailedMed3())
				 .setParameter("respfailedmed4",epaTransaction.getRespFailedMed4())
				 .setParameter("respfailedmed5",epaTransaction.getRespFailedMed5())
				 .setParameter("respfailedmed6",epaTransaction.getRespFailedMed6())
				 .setParameter("respfailedmed7",epaTransaction.getRespFailedMed7())
				 .setParameter("respfailedmed8",epaTransaction.getRespFailedMed8())
				 .setParameter("respfailedmed9",epaTransaction.getRespFailedMed9())
				 .setParameter("respformid",epaTransaction.getRespFormId())
				 .setParameter("respformsearchtext",epaTransaction.getRespFormSearchText())
				 .setParameter("resphref",epaTransaction.getRespHref())
				 .setParameter("resphtmlurl",epaTransaction.getRespHtmlUrl())
				 .setParameter("respicd100",epaTransaction.getRespIcd100())
				 .setParameter("respicd101",epaTransaction.getRespIcd101())
				 .setParameter("respicd102",epaTransaction.getRespIcd102())
				 .setParameter("respicd90",epaTransaction.getRespIcd90())
				 .setParameter("respicd91",epaTransaction.getRespIcd91())
				 .setParameter("respicd92",epaTransaction.getRespIcd92())
				 .setParameter("respisdeleted",epaTransaction.getRespIsDeleted())
				 .setParameter("respisepa",epaTransaction.getRespIsEpa())
				 .setParameter("respisstale",epaTransaction.getRespIsStale())
				 .setParameter("respmedicalbenefitname",epaTransaction.getRespMedicalBenefitName())
				 .setParameter("resporiginalformid",epaTransaction.getRespOriginalFormId())
				 .setParameter("resppaid",epaTransaction.getRespPaId())
				 .setParameter("resppatype",epaTransaction.getRespPaType())
				 .setParameter("resppatientcity",epaTransaction.getRespPatientCity())
				 .setParameter("resppatientdob",MpsDateUtil.getTimestamp(epaTransaction.getRespPatientDob()),StandardBasicTypes.DATE)
				 .setParameter("resppatientemail",epaTransaction.getRespPatientEmail())
				 .setParameter("resppatientfirstname",epaTransaction.getRespPatientFirstname())
				 .setParameter("resppatientgender",epaTransaction.getRespPatientGender())
				 .setParameter("resppatientlastname",epaTransaction.getRespPatientLastname())
				 .setParameter("resppatientmemberid",epaTransaction.getRespPatientMemberId())
				 .setParameter("resppatientmiddlename",epaTransaction.getRespPatientMiddlename())
				 .setParameter("resppatientpbmmemberid",epaTransaction.getRespPatientPbmMemberId())
				 .setParameter("resppatientphonenumber",epaTransaction.getRespPatientPhoneNumber())
				 .setParameter("resppatientstate",epaTransaction.getRespPatientState())
				 .setParameter("resppatientstreet1",epaTransaction.getRespPatientStreet1())
				 .setParameter("resppatientstreet2",epaTransaction.getRespPatientStreet2())
				 .setParameter("resppatientzip",epaTransaction.getRespPatientZip())
				 .setParameter("resppayerbin",epaTransaction.getRespPayerBin())
				 .setParameter("resppayergroupid",epaTransaction.getRespPayerGroupId())
				 .setParameter("resppayerpcn",epaTransaction.getRespPayerPcn())
				 .setParameter("resppdfurl",epaTransaction.getRespPdfUrl())
				 .setParameter("resppharmacycity",epaTransaction.getRespPharmacyCity())
				 .setParameter("resppharmacyfaxnumber",epaTransaction.getRespPharmacyFaxNumber())
				 .setParameter("resppharmacyname",epaTransaction.getRespPharmacyName())
				 .setParameter("resppharmacynpi",epaTransaction.getRespPharmacyNpi())
				 .setParameter("resppharmacyphonenumber",epaTransaction.getRespPharmacyPhoneNumber())
				 .setParameter("resppharmacystate",epaTransaction.getRespPharmacyState())
				 .setParameter("resppharmacystreet1",epaTransaction.getRespPharmacyStreet1())
				 .setParameter("resppharmacystreet2",epaTransaction.getRespPharmacyStreet2())
				 .setParameter("resppharmacyzip",epaTransaction.getRespPharmacyZip())
				 .setParameter("respplanoutcome",epaTransaction.getRespPlanOutcome())
				 .setParameter("respprescribercity",epaTransaction.getRespPrescriberCity())
				 .setParameter("respprescriberclinicname",epaTransaction.getRespPrescriberClinicName())
				 .setParameter("respprescriberfaxnumber",epaTransaction.getRespPrescriberFaxNumber())
				 .setParameter("respprescriberfirstname",epaTransaction.getRespPrescriberFirstname())
				 .setParameter("respprescriberlastname",epaTransaction.getRespPrescriberLastname())
				 .setParameter("respprescribernpi",epaTransaction.getRespPrescriberNpi())
				 .setParameter("respprescriberphonenumber",epaTransaction.getRespPrescriberPhoneNumber())
				 .setParameter("respprescriberstate",epaTransaction.getRespPrescriberState())
				 .setParameter("respprescriberstreet1",epaTransaction.getRespPrescriberStreet1())
				 .setParameter("respprescriberstreet2",epaTransaction.getRespPrescriberStreet2())
				 .setParameter("respprescriberzip",epaTransaction.getRespPrescriberZip())
				 .setParameter("respquantityunitofmeasure",epaTransaction.getRespQuantityUnitOfMeasure())
				 .setParameter("respreftranid",epaTransaction.getRespRefTranId())
				 .setParameter("resprequestcreatedtime",MpsDateUtil.getTimestamp(epaTransaction.getRespRequestCreatedTime()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("resprequestcreateduserdisplayname",epaTransaction.getRespRequestCreatedUserDisplayName())
				 .setParameter("resprequestcreateduserfaxnumber",epaTransaction.getRespRequestCreatedUserFaxNumber())
				 .setParameter("resprequestcreateduserphonenumber",epaTransaction.getRespRequestCreatedUserPhoneNumber())
				 .setParameter("resprequestfaxfailedtime",MpsDateUtil.getTimestamp(epaTransaction.getRespRequestFaxFailedTime()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("resprequestfaxfaileduserdisplayname",epaTransaction.getRespRequestFaxFailedUserDisplayName())
				 .setParameter("resprequestfaxfaileduserfaxnumber",epaTransaction.getRespRequestFaxFailedUserFaxNumber())
				 .setParameter("resprequestfaxfaileduserphonenumber",epaTransaction.getRespRequestFaxFailedUserPhoneNumber())
				 .setParameter("respresponsefromplan",epaTransaction.getRespResponseFromPlan())
				 .setParameter("resprevisionid",epaTransaction.getRespRevisionId())
				 .setParameter("respthumbnailurl",epaTransaction.getRespThumbnailUrl())
				 .setParameter("resptokenid",epaTransaction.getRespTokenId())
				 .setParameter("resptokenrequestid",epaTransaction.getRespTokenRequestId())
				 .setParameter("resptranid",epaTransaction.getRespTranId())
				 .setParameter("respurgent",epaTransaction.getRespUrgent())
				 .setParameter("respworkflowstatus",epaTransaction.getRespWorkflowStatus())
				 .setParameter("sig",epaTransaction.getSig())
				 .setParameter("strength",epaTransaction.getStrength())
				 .setParameter("strengthvalue",epaTransaction.getStrengthValue())
				 .setParameter("taskstatus",epaTransaction.getTaskStatus())
				 .setParameter("updatedby",epaTransaction.getUpdatedBy())
				 .setParameter("updateddate",MpsDateUtil.getTimestamp(epaTransaction.getUpdatedDate()),StandardBasicTypes.TIMESTAMP)
				 .setParameter("messageId", epaTransaction.getMessageId())
		    	 .setParameter("resPaId", epaTransaction.getResponsePaCaseId())
		    	 .setParameter("respPaNote", epaTransaction.getResponsePaNote())
		    	 .setParameter("paCancelReasonCode", epaTransaction.getPaCancelReasonCode())
		    	 .setParameter("paCancelNote", epaTransaction.getPaCancelNote())
		    	 .setParameter("isPatientNotified", epaTransaction.isPatientNotified())
		    	 .setParameter("respPharmacyNcpdId", epaTransaction.getRespPharmacyNcpdId())
		    	 .setParameter("respDrugCodeQualifier", epaTransaction.getRespDrugCodeQualifier())
		    	 .setParameter("respQtyQualifier", epaTransaction.getRespQtyQualifier())
		    	 .setParameter("isDocAttached", epaTransaction.isDocAttached());
    	  // Returns the number of matched rows as an Integer. It is 0 when no row carries that
    	  // resp_epa_id and tran_id pair, and above 1 if several rows share the pair, since all of
    	  // them are rewritten.
    	  return query.executeUpdate();

	}
	
	/**
	 * Looks up a row by resp_epa_id and returns it as a new EpaTransaction, or null when no row
	 * has that value. If several rows share the id, TOP 1 without an ORDER BY returns one of them,
	 * and the query does not fix which. The returned object is not managed by the persistence
	 * context, so changes to it are saved only by passing it to update.
	 */
	@Override
    public EpaTransaction get(final String epaId){
		// Same first step as in insert and update, done before the SELECT is prepared.
		imsCommonRepo.authenticateSybase();
		// The Session is needed for createSQLQuery and for the Hibernate result transformer
		// applied on the return line.
		Session session = entityManager.unwrap(Session.class);
    	  // Each column is aliased to an EpaTransaction property name. aliasToBean calls the
    	  // matching setter, so an alias must match the property's spelling and case, and the
    	  // column's JDBC type must suit the setter, or the transform throws. Some columns written
    	  // by insert are not selected, so they stay unset on the returned object: resp_payer_id,
    	  // resp_mutually_defined_id, resp_payer_pbm_name, both cardholder name columns,
    	  // resp_payer_group_name and resp_prescribed_diagnosis. The lookups also read changed_by,
    	  // created_by and prescribed_diagnosis, which neither insert nor update writes. This list
    	  // is repeated verbatim in the two lookups below.
    	  Query query = session.createSQLQuery("SELECT  top 1 tran_id as tranId, bin as bin, changed_date as changedDate, created_date as createdDate, daw as daw, days_supply as daysSupply, doctor_id as doctorId, dose_form as doseForm, drug as drug, drug_schedule as drugSchedule, evening as evening, group_id as groupId, health_plan_name as healthPlanName, morning as morning, ndc_code as ndcCode, night as night, no_of_refill as noOfRefill, noon as noon, office_id as officeId, patient_id as patientId, patient_pbm_member_id as patientPbmMemberId, payer_pbm_name as payerPbmName, pcn as pcn, pharmacy_id as pharmacyId, prescription_id as prescriptionId, qty as qty, qty_form as qtyForm, resp_attachments_included as respAttachmentsIncluded, resp_delete_errcode as respDeleteErrcode, resp_delete_errdesc as respDeleteErrdesc, resp_delete_errmsg as respDeleteErrmsg, resp_delete_is_deleted as respDeleteIsDeleted, resp_delete_ref_tran_id as respDeleteRefTranId, resp_delete_time as respDeleteTime, resp_delete_tran_id as respDeleteTranId, resp_delete_user_display_name as respDeleteUserDisplayName, resp_delete_user_fax_number as respDeleteUserFaxNumber, resp_delete_user_phone_number as respDeleteUserPhoneNumber, resp_drug_benefit_name as respDrugBenefitName, resp_effective_date as respEffectiveDate, resp_epa_id as respEpaId, resp_errcode as respErrcode, resp_errdesc as respErrdesc, resp_errmsg as respErrmsg, resp_expiration_date as respExpirationDate, resp_failed_med_0 as respFailedMed0, resp_failed_med_1 as respFailedMed1, resp_failed_med_2 as respFailedMed2, resp_failed_med_3 as respFailedMed3, resp_failed_med_4 as respFailedMed4, resp_failed_med_5 as respFailedMed5, resp_failed_med_6 as respFailedMed6, resp_failed_med_7 as respFailedMed7, resp_failed_med_8 as respFailedMed8, resp_failed_med_9 as respFailedMed9, resp_form_id as respFormId, resp_form_search_text as respFormSearchText, resp_href as respHref, resp_html_url as respHtmlUrl, resp_icd10_0 as respIcd100, resp_icd10_1 as respIcd101, resp_icd10_2 as respIcd102, resp_icd9_0 as respIcd90, resp_icd9_1 as respIcd91, resp_icd9_2 as respIcd92, resp_is_deleted as respIsDeleted, resp_is_epa as respIsEpa, resp_is_stale as respIsStale, resp_medical_benefit_name as respMedicalBenefitName, resp_original_form_id as respOriginalFormId, resp_pa_id as respPaId, resp_pa_type as respPaType, resp_patient_city as respPatientCity, resp_patient_dob as respPatientDob, resp_patient_email as respPatientEmail, resp_patient_firstname as respPatientFirstname, resp_patient_gender as respPatientGender, resp_patient_lastname as respPatientLastname, resp_patient_member_id as respPatientMemberId, resp_patient_middlename as respPatientMiddlename, resp_patient_pbm_member_id as respPatientPbmMemberId, resp_patient_phone_number as respPatientPhoneNumber, resp_patient_state as respPatientState, resp_patient_street_1 as respPatientStreet1, resp_patient_street_2 as respPatientStreet2, resp_patient_zip as respPatientZip, resp_payer_bin as respPayerBin, resp_payer_group_id as respPayerGroupId, resp_payer_pcn as respPayerPcn, resp_pdf_url as respPdfUrl, resp_pharmacy_city as respPharmacyCity, resp_pharmacy_fax_number as respPharmacyFaxNumber, resp_pharmacy_name as respPharmacyName, resp_pharmacy_npi as respPharmacyNpi, resp_pharmacy_phone_number as respPharmacyPhoneNumber, resp_pharmacy_state as respPharmacyState, resp_pharmacy_street_1 as respPharmacyStreet1, resp_pharmacy_street_2 as respPharmacyStreet2, resp_pharmacy_zip as respPharmacyZip, resp_plan_outcome as respPlanOutcome, resp_prescriber_city as respPrescriberCity, resp_prescriber_clinic_name as respPrescriberClinicName, resp_prescriber_fax_number as respPrescriberFaxNumber, resp_prescriber_firstname as respPrescriberFirstname, resp_prescriber_lastname as respPrescriberLastname, resp_prescriber_npi as respPrescriberNpi, resp_prescriber_phone_number as respPrescriberPhoneNumber, resp_prescriber_state as respPrescriberState, resp_prescriber_street_1 as respPrescriberStreet1, resp_prescriber_street_2 as respPrescriberStreet2, resp_prescriber_zip as respPrescriberZip, resp_quantity_unit_of_measure as respQuantityUnitOfMeasure, resp_ref_tran_id as respRefTranId, resp_request_created_time as respRequestCreatedTime, resp_request_created_user_display_name as respRequestCreatedUserDisplayName, resp_request_created_user_fax_number as respRequestCreatedUserFaxNumber, resp_request_created_user_phone_number as respRequestCreatedUserPhoneNumber, resp_request_fax_failed_time as respRequestFaxFailedTime, resp_request_fax_failed_user_display_name as respRequestFaxFailedUserDisplayName, resp_request_fax_failed_user_fax_number as respRequestFaxFailedUserFaxNumber, resp_request_fax_failed_user_phone_number as respRequestFaxFailedUserPhoneNumber, resp_response_from_plan as respResponseFromPlan, resp_revision_id as respRevisionId, resp_thumbnail_url as respThumbnailUrl, resp_token_id as respTokenId, resp_token_request_id as respTokenRequestId, resp_tran_id as respTranId, resp_urgent as respUrgent, resp_workflow_status as respWorkflowStatus, sig as sig, strength as strength, strength_value as strengthValue, task_status as taskStatus, updated_by as updatedBy, updated_date as updatedDate, messageid as messageId, resp_pa_note as responsePaNote, resp_pa_case_id as responsePaCaseId, pa_cancel_reason_code as paCancelReasonCode, pa_cancel_note as paCancelNote, is_patient_notified as isPatientNotified, resp_pharmacy_ncpdpid as respPharmacyNcpdId, resp_drug_code_qualifier as respDrugCodeQualifier, resp_qty_qualifier as respQtyQualifier, resp_drug_written_date as respDrugWrittenDate, priority as priority, cardholder_id as cardholderId, changed_by as changedBy, changedby_id as changedById, created_by as createdBy, createdby_id as createdById, prescribed_diagnosis as prescribedDiagnosis, is_doc_attached as isDocAttached, retro_req_messageid as retroMessageId, resp_patient_ssno as respPatientSSN FROM epa_transaction where resp_epa_id=:respEpaId").setParameter("respEpaId", epaId);

     // uniqueResult returns null for zero rows. It would throw NonUniqueResultException for more
     // than one row, but TOP 1 caps the result at a single row, so this line either returns that
     // row or null. The cast matches the class handed to aliasToBean, which builds EpaTransaction
     // instances through its no-argument constructor and setters.
     return (EpaTransaction) query.setResultTransformer(Transformers.aliasToBean(EpaTransaction.class)).uniqueResult();
    }
	
	/**
	 * Same lookup as get, but matched on the messageid column, which insert fills from
	 * getMessageId() and update rewrites. It returns null when no row has that message id. If
	 * several rows share it, TOP 1 without an ORDER BY returns one of them, and the query does not
	 * fix which.
	 */
	@Override
    public EpaTransaction getByMessageId(final String messageId){
		// First step, kept ahead of the query build as in every method here.
		imsCommonRepo.authenticateSybase();
		// Gives the Hibernate Session used for the native query and the alias-to-bean transform.
		Session session = entityManager.unwrap(Session.class);
    	  // Apart from the WHERE clause, this SELECT matches the one in get character for
    	  // character. A column added to or renamed in one lookup must be changed in all three, or
    	  // the objects returned by different lookups will carry different fields. The messageId
    	  // parameter binds to the single :messageId placeholder in the WHERE clause.
    	  Query query = session.createSQLQuery("SELECT  top 1 tran_id as tranId, bin as bin, changed_date as changedDate, created_date as createdDate, daw as daw, days_supply as daysSupply, doctor_id as doctorId, dose_form as doseForm, drug as drug, drug_schedule as drugSchedule, evening as evening, group_id as groupId, health_plan_name as healthPlanName, morning as morning, ndc_code as ndcCode, night as night, no_of_refill as noOfRefill, noon as noon, office_id as officeId, patient_id as patientId, patient_pbm_member_id as patientPbmMemberId, payer_pbm_name as payerPbmName, pcn as pcn, pharmacy_id as pharmacyId, prescription_id as prescriptionId, qty as qty, qty_form as qtyForm, resp_attachments_included as respAttachmentsIncluded, resp_delete_errcode as respDeleteErrcode, resp_delete_errdesc as respDeleteErrdesc, resp_delete_errmsg as respDeleteErrmsg, resp_delete_is_deleted as respDeleteIsDeleted, resp_delete_ref_tran_id as respDeleteRefTranId, resp_delete_time as respDeleteTime, resp_delete_tran_id as respDeleteTranId, resp_delete_user_display_name as respDeleteUserDisplayName, resp_delete_user_fax_number as respDeleteUserFaxNumber, resp_delete_user_phone_number as respDeleteUserPhoneNumber, resp_drug_benefit_name as respDrugBenefitName, resp_effective_date as respEffectiveDate, resp_epa_id as respEpaId, resp_errcode as respErrcode, resp_errdesc as respErrdesc, resp_errmsg as respErrmsg, resp_expiration_date as respExpirationDate, resp_failed_med_0 as respFailedMed0, resp_failed_med_1 as respFailedMed1, resp_failed_med_2 as respFailedMed2, resp_failed_med_3 as respFailedMed3, resp_failed_med_4 as respFailedMed4, resp_failed_med_5 as respFailedMed5, resp_failed_med_6 as respFailedMed6, resp_failed_med_7 as respFailedMed7, resp_failed_med_8 as respFailedMed8, resp_failed_med_9 as respFailedMed9, resp_form_id as respFormId, resp_form_search_text as respFormSearchText, resp_href as respHref, resp_html_url as respHtmlUrl, resp_icd10_0 as respIcd100, resp_icd10_1 as respIcd101, resp_icd10_2 as respIcd102, resp_icd9_0 as respIcd90, resp_icd9_1 as respIcd91, resp_icd9_2 as respIcd92, resp_is_deleted as respIsDeleted, resp_is_epa as respIsEpa, resp_is_stale as respIsStale, resp_medical_benefit_name as respMedicalBenefitName, resp_original_form_id as respOriginalFormId, resp_pa_id as respPaId, resp_pa_type as respPaType, resp_patient_city as respPatientCity, resp_patient_dob as respPatientDob, resp_patient_email as respPatientEmail, resp_patient_firstname as respPatientFirstname, resp_patient_gender as respPatientGender, resp_patient_lastname as respPatientLastname, resp_patient_member_id as respPatientMemberId, resp_patient_middlename as respPatientMiddlename, resp_patient_pbm_member_id as respPatientPbmMemberId, resp_patient_phone_number as respPatientPhoneNumber, resp_patient_state as respPatientState, resp_patient_street_1 as respPatientStreet1, resp_patient_street_2 as respPatientStreet2, resp_patient_zip as respPatientZip, resp_payer_bin as respPayerBin, resp_payer_group_id as respPayerGroupId, resp_payer_pcn as respPayerPcn, resp_pdf_url as respPdfUrl, resp_pharmacy_city as respPharmacyCity, resp_pharmacy_fax_number as respPharmacyFaxNumber, resp_pharmacy_name as respPharmacyName, resp_pharmacy_npi as respPharmacyNpi, resp_pharmacy_phone_number as respPharmacyPhoneNumber, resp_pharmacy_state as respPharmacyState, resp_pharmacy_street_1 as respPharmacyStreet1, resp_pharmacy_street_2 as respPharmacyStreet2, resp_pharmacy_zip as respPharmacyZip, resp_plan_outcome as respPlanOutcome, resp_prescriber_city as respPrescriberCity, resp_prescriber_clinic_name as respPrescriberClinicName, resp_prescriber_fax_number as respPrescriberFaxNumber, resp_prescriber_firstname as respPrescriberFirstname, resp_prescriber_lastname as respPrescriberLastname, resp_prescriber_npi as respPrescriberNpi, resp_prescriber_phone_number as respPrescriberPhoneNumber, resp_prescriber_state as respPrescriberState, resp_prescriber_street_1 as respPrescriberStreet1, resp_prescriber_street_2 as respPrescriberStreet2, resp_prescriber_zip as respPrescriberZip, resp_quantity_unit_of_measure as respQuantityUnitOfMeasure, resp_ref_tran_id as respRefTranId, resp_request_created_time as respRequestCreatedTime, resp_request_created_user_display_name as respRequestCreatedUserDisplayName, resp_request_created_user_fax_number as respRequestCreatedUserFaxNumber, resp_request_created_user_phone_number as respRequestCreatedUserPhoneNumber, resp_request_fax_failed_time as respRequestFaxFailedTime, resp_request_fax_failed_user_display_name as respRequestFaxFailedUserDisplayName, resp_request_fax_failed_user_fax_number as respRequestFaxFailedUserFaxNumber, resp_request_fax_failed_user_phone_number as respRequestFaxFailedUserPhoneNumber, resp_response_from_plan as respResponseFromPlan, resp_revision_id as respRevisionId, resp_thumbnail_url as respThumbnailUrl, resp_token_id as respTokenId, resp_token_request_id as respTokenRequestId, resp_tran_id as respTranId, resp_urgent as respUrgent, resp_workflow_status as respWorkflowStatus, sig as sig, strength as strength, strength_value as strengthValue, task_status as taskStatus, updated_by as updatedBy, updated_date as updatedDate, messageid as messageId, resp_pa_note as responsePaNote, resp_pa_case_id as responsePaCaseId, pa_cancel_reason_code as paCancelReasonCode, pa_cancel_note as paCancelNote, is_patient_notified as isPatientNotified, resp_pharmacy_ncpdpid as respPharmacyNcpdId, resp_drug_code_qualifier as respDrugCodeQualifier, resp_qty_qualifier as respQtyQualifier, resp_drug_written_date as respDrugWrittenDate, priority as priority, cardholder_id as cardholderId, changed_by as changedBy, changedby_id as changedById, created_by as createdBy, createdby_id as createdById, prescribed_diagnosis as prescribedDiagnosis, is_doc_attached as isDocAttached, retro_req_messageid as retroMessageId, resp_patient_ssno as respPatientSSN FROM epa_transaction where messageid=:messageId").setParameter("messageId", messageId);

     // Returns the single row mapped onto a new EpaTransaction, or null when no row carries the
     // message id. TOP 1 keeps uniqueResult from seeing a second row.
     return (EpaTransaction) query.setResultTransformer(Transformers.aliasToBean(EpaTransaction.class)).uniqueResult();
    }
	
	/**
	 * Lookup matched only on tran_id. update matches on tran_id together with resp_epa_id, so this
	 * method can find a row whose pair differs from the one a later update targets. When several
	 * rows share a tran_id, TOP 1 without an ORDER BY returns one of them, and the query does not
	 * fix which. It returns null when none match.
	 */
	@Override
    public EpaTransaction getByTranId(final String tranId){
		// Called before any SQL, as in the other four methods.
		imsCommonRepo.authenticateSybase();
		// Same transaction-bound Session as the other methods. A row inserted earlier in the
		// current transaction is therefore visible to this lookup before commit.
		Session session = entityManager.unwrap(Session.class);
    	  // Identical column list and aliases to get and getByMessageId. Only the WHERE column,
    	  // tran_id, and the :tranId binding differ. The shared alias list is what lets
    	  // aliasToBean fill the same EpaTransaction properties no matter which key the caller
    	  // looks up by.
    	  Query query = session.createSQLQuery("SELECT  top 1 tran_id as tranId, bin as bin, changed_date as changedDate, created_date as createdDate, daw as daw, days_supply as daysSupply, doctor_id as doctorId, dose_form as doseForm, drug as drug, drug_schedule as drugSchedule, evening as evening, group_id as groupId, health_plan_name as healthPlanName, morning as morning, ndc_code as ndcCode, night as night, no_of_refill as noOfRefill, noon as noon, office_id as officeId, patient_id as patientId, patient_pbm_member_id as patientPbmMemberId, payer_pbm_name as payerPbmName, pcn as pcn, pharmacy_id as pharmacyId, prescription_id as prescriptionId, qty as qty, qty_form as qtyForm, resp_attachments_included as respAttachmentsIncluded, resp_delete_errcode as respDeleteErrcode, resp_delete_errdesc as respDeleteErrdesc, resp_delete_errmsg as respDeleteErrmsg, resp_delete_is_deleted as respDeleteIsDeleted, resp_delete_ref_tran_id as respDeleteRefTranId, resp_delete_time as respDeleteTime, resp_delete_tran_id as respDeleteTranId, resp_delete_user_display_name as respDeleteUserDisplayName, resp_delete_user_fax_number as respDeleteUserFaxNumber, resp_delete_user_phone_number as respDeleteUserPhoneNumber, resp_drug_benefit_name as respDrugBenefitName, resp_effective_date as respEffectiveDate, resp_epa_id as respEpaId, resp_errcode as respErrcode, resp_errdesc as respErrdesc, resp_errmsg as respErrmsg, resp_expiration_date as respExpirationDate, resp_failed_med_0 as respFailedMed0, resp_failed_med_1 as respFailedMed1, resp_failed_med_2 as respFailedMed2, resp_failed_med_3 as respFailedMed3, resp_failed_med_4 as respFailedMed4, resp_failed_med_5 as respFailedMed5, resp_failed_med_6 as respFailedMed6, resp_failed_med_7 as respFailedMed7, resp_failed_med_8 as respFailedMed8, resp_failed_med_9 as respFailedMed9, resp_form_id as respFormId, resp_form_search_text as respFormSearchText, resp_href as respHref, resp_html_url as respHtmlUrl, resp_icd10_0 as respIcd100, resp_icd10_1 as respIcd101, resp_icd10_2 as respIcd102, resp_icd9_0 as respIcd90, resp_icd9_1 as respIcd91, resp_icd9_2 as respIcd92, resp_is_deleted as respIsDeleted, resp_is_epa as respIsEpa, resp_is_stale as respIsStale, resp_medical_benefit_name as respMedicalBenefitName, resp_original_form_id as respOriginalFormId, resp_pa_id as respPaId, resp_pa_type as respPaType, resp_patient_city as respPatientCity, resp_patient_dob as respPatientDob, resp_patient_email as respPatientEmail, resp_patient_firstname as respPatientFirstname, resp_patient_gender as respPatientGender, resp_patient_lastname as respPatientLastname, resp_patient_member_id as respPatientMemberId, resp_patient_middlename as respPatientMiddlename, resp_patient_pbm_member_id as respPatientPbmMemberId, resp_patient_phone_number as respPatientPhoneNumber, resp_patient_state as respPatientState, resp_patient_street_1 as respPatientStreet1, resp_patient_street_2 as respPatientStreet2, resp_patient_zip as respPatientZip, resp_payer_bin as respPayerBin, resp_payer_group_id as respPayerGroupId, resp_payer_pcn as respPayerPcn, resp_pdf_url as respPdfUrl, resp_pharmacy_city as respPharmacyCity, resp_pharmacy_fax_number as respPharmacyFaxNumber, resp_pharmacy_name as respPharmacyName, resp_pharmacy_npi as respPharmacyNpi, resp_pharmacy_phone_number as respPharmacyPhoneNumber, resp_pharmacy_state as respPharmacyState, resp_pharmacy_street_1 as respPharmacyStreet1, resp_pharmacy_street_2 as respPharmacyStreet2, resp_pharmacy_zip as respPharmacyZip, resp_plan_outcome as respPlanOutcome, resp_prescriber_city as respPrescriberCity, resp_prescriber_clinic_name as respPrescriberClinicName, resp_prescriber_fax_number as respPrescriberFaxNumber, resp_prescriber_firstname as respPrescriberFirstname, resp_prescriber_lastname as respPrescriberLastname, resp_prescriber_npi as respPrescriberNpi, resp_prescriber_phone_number as respPrescriberPhoneNumber, resp_prescriber_state as respPrescriberState, resp_prescriber_street_1 as respPrescriberStreet1, resp_prescriber_street_2 as respPrescriberStreet2, resp_prescriber_zip as respPrescriberZip, resp_quantity_unit_of_measure as respQuantityUnitOfMeasure, resp_ref_tran_id as respRefTranId, resp_request_created_time as respRequestCreatedTime, resp_request_created_user_display_name as respRequestCreatedUserDisplayName, resp_request_created_user_fax_number as respRequestCreatedUserFaxNumber, resp_request_created_user_phone_number as respRequestCreatedUserPhoneNumber, resp_request_fax_failed_time as respRequestFaxFailedTime, resp_request_fax_failed_user_display_name as respRequestFaxFailedUserDisplayName, resp_request_fax_failed_user_fax_number as respRequestFaxFailedUserFaxNumber, resp_request_fax_failed_user_phone_number as respRequestFaxFailedUserPhoneNumber, resp_response_from_plan as respResponseFromPlan, resp_revision_id as respRevisionId, resp_thumbnail_url as respThumbnailUrl, resp_token_id as respTokenId, resp_token_request_id as respTokenRequestId, resp_tran_id as respTranId, resp_urgent as respUrgent, resp_workflow_status as respWorkflowStatus, sig as sig, strength as strength, strength_value as strengthValue, task_status as taskStatus, updated_by as updatedBy, updated_date as updatedDate, messageid as messageId, resp_pa_note as responsePaNote, resp_pa_case_id as responsePaCaseId, pa_cancel_reason_code as paCancelReasonCode, pa_cancel_note as paCancelNote, is_patient_notified as isPatientNotified, resp_pharmacy_ncpdpid as respPharmacyNcpdId, resp_drug_code_qualifier as respDrugCodeQualifier, resp_qty_qualifier as respQtyQualifier, resp_drug_written_date as respDrugWrittenDate, priority as priority, cardholder_id as cardholderId, changed_by as changedBy, changedby_id as changedById, created_by as createdBy, createdby_id as createdById, prescribed_diagnosis as prescribedDiagnosis, is_doc_attached as isDocAttached, retro_req_messageid as retroMessageId, resp_patient_ssno as respPatientSSN FROM epa_transaction where tran_id=:tranId").setParameter("tranId", tranId);

     // Returns the row as a new EpaTransaction, or null when no row has that tran_id. The TOP 1
     // limit means uniqueResult never sees more than one row.
     return (EpaTransaction) query.setResultTransformer(Transformers.aliasToBean(EpaTransaction.class)).uniqueResult();
    }
}
