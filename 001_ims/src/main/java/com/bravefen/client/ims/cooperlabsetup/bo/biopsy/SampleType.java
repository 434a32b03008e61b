package com.bravefen.client.ims.cooperlabsetup.bo.biopsy;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SampleType {

	@JsonProperty("D3Blastomere")
	private String D3Blastomere;
	@JsonProperty("Rebiopsy")
	private String Rebiopsy;
	@JsonProperty("D5OR6Trophectoderm")
	private String D5OR6Trophectoderm;
	@JsonProperty("Other")
	private Other Other;

	/**
	 * 
	 * @return The D3Blastomere
	 */
	public String getD3Blastomere() {
		return D3Blastomere;
	}

	/**
	 * 
	 * @return The Rebiopsy
	 */
	public String getRebiopsy() {
		return Rebiopsy;
	}

	/**
	 * 
	 * @return The D5OR6Trophectoderm
	 */
	public String getD5OR6Trophectoderm() {
		return D5OR6Trophectoderm;
	}

	/**
	 * 
	 * @return The Other
	 */
	public Other getOther() {
		return Other;
	}

	/**
	 * 
	 * @param D3Blastomere
	 *            The D3Blastomere
	 */
	@JsonProperty("D3Blastomere")
	public void setD3Blastomere(String D3Blastomere) {
		this.D3Blastomere = D3Blastomere;
	}

	/**
	 * 
	 * @param Rebiopsy
	 *            The Rebiopsy
	 */
	@JsonProperty("Rebiopsy")
	public void setRebiopsy(String Rebiopsy) {
		this.Rebiopsy = Rebiopsy;
	}

	/**
	 * 
	 * @param D5OR6Trophectoderm
	 *            The D5OR6Trophectoderm
	 */
	@JsonProperty("D5OR6Trophectoderm")
	public void setD5OR6Trophectoderm(String D5OR6Trophectoderm) {
		this.D5OR6Trophectoderm = D5OR6Trophectoderm;
	}

	/**
	 * 
	 * @param Other
	 *            The Other
	 */
	@JsonProperty("Other")
	public void setOther(Other Other) {
		this.Other = Other;
	}

	/**
	 * The no-argument constructor lets Jackson create the object before calling the annotated
	 * setters.
	 */
	public SampleType() {
	}

	/**
	 * 
	 * @param D5OR6Trophectoderm
	 * @param Rebiopsy
	 * @param D3Blastomere
	 * @param Other
	 */
	public SampleType(String D3Blastomere, String Rebiopsy, String D5OR6Trophectoderm, Other Other) {
		this.D3Blastomere = D3Blastomere;
		this.Rebiopsy = Rebiopsy;
		this.D5OR6Trophectoderm = D5OR6Trophectoderm;
		this.Other = Other;
	}

}
