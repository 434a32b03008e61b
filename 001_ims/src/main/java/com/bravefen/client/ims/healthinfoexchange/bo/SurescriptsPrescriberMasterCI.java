package com.bravefen.client.ims.healthinfoexchange.bo;

import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvDate;

import java.util.Date;

/**
 * A prescriber of the directory (row of surescripts_prescriber_master_CI). A record of the downloaded directory
 * file holds, separated by '|': spi, npi, dea, prefix, first name, middle name, last name, suffix, clinic name,
 * address line 1, city, state, zip, phone, fax, direct address and the end of the active time (yyyy-MM-dd
 * HH:mm:ss); the positions bound here are the ones kept. The raw fax and phone are split by HieHelperService into
 * area code and number.
 */
public class SurescriptsPrescriberMasterCI {

	@CsvBindByPosition(position = 0)
	private String spi;
	@CsvBindByPosition(position = 2)
	private String dea;
	@CsvBindByPosition(position = 4)
	private String first_name;
	@CsvBindByPosition(position = 6)
	private String last_name;
	@CsvBindByPosition(position = 9)
	private String address_line1;
	@CsvBindByPosition(position = 10)
	private String city;
	@CsvBindByPosition(position = 11)
	private String state;
	@CsvBindByPosition(position = 12)
	private String zip;
	@CsvBindByPosition(position = 13)
	private String phone_primary;
	@CsvBindByPosition(position = 14)
	private String fax;
	@CsvBindByPosition(position = 15)
	private String direct_address;
	@CsvBindByPosition(position = 16)
	@CsvDate("yyyy-MM-dd HH:mm:ss")
	private Date active_end_time;
	private String active;
	private String fax_area_code;
	private String fax_number;
	private String phone_area_code;
	private String phone_number;

	public String getSpi() {
		return spi;
	}

	public void setSpi(final String spi) {
		this.spi = spi;
	}

	public String getDea() {
		return dea;
	}

	public void setDea(final String dea) {
		this.dea = dea;
	}

	public String getFirst_name() {
		return first_name;
	}

	public void setFirst_name(final String first_name) {
		this.first_name = first_name;
	}

	public String getLast_name() {
		return last_name;
	}

	public void setLast_name(final String last_name) {
		this.last_name = last_name;
	}

	public String getAddress_line1() {
		return address_line1;
	}

	public void setAddress_line1(final String address_line1) {
		this.address_line1 = address_line1;
	}

	public String getCity() {
		return city;
	}

	public void setCity(final String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(final String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(final String zip) {
		this.zip = zip;
	}

	public String getPhone_primary() {
		return phone_primary;
	}

	public void setPhone_primary(final String phone_primary) {
		this.phone_primary = phone_primary;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(final String fax) {
		this.fax = fax;
	}

	public String getDirect_address() {
		return direct_address;
	}

	public void setDirect_address(final String direct_address) {
		this.direct_address = direct_address;
	}

	public Date getActive_end_time() {
		return active_end_time;
	}

	public String getActive() {
		return active;
	}

	public void setActive(final String active) {
		this.active = active;
	}

	public String getFax_area_code() {
		return fax_area_code;
	}

	public void setFax_area_code(final String fax_area_code) {
		this.fax_area_code = fax_area_code;
	}

	public String getFax_number() {
		return fax_number;
	}

	public void setFax_number(final String fax_number) {
		this.fax_number = fax_number;
	}

	public String getPhone_area_code() {
		return phone_area_code;
	}

	public void setPhone_area_code(final String phone_area_code) {
		this.phone_area_code = phone_area_code;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(final String phone_number) {
		this.phone_number = phone_number;
	}
}
