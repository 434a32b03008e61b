package com.bravefen.client.ims.healthinfoexchange.bo;

import java.math.BigDecimal;

/**
 * The office and doctor group of a direct address (from doctor_office_master, filled by the query's aliases).
 */
public class DoctorOfficeMaster {

	private BigDecimal officeId;
	private BigDecimal doctorGroupId;

	public BigDecimal getOfficeId() {
		return officeId;
	}

	public BigDecimal getDoctorGroupId() {
		return doctorGroupId;
	}
}
