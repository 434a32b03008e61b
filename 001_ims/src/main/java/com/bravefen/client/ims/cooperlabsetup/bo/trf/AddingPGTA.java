/*
 * Holds the PGT-A add-on selections of a request form as eight String fields, each bound to a JSON
 * key of the same name by @JsonProperty on both the field and its setter. Jackson builds an
 * instance through the no-argument constructor and the setters, while code can fill every field at
 * once through the eight-argument constructor; the getters only return what was stored. No value
 * is checked or converted, and nothing here keeps the serial, simultaneous or mosaicism options
 * consistent with one another.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AddingPGTA {

  /**
   * The JSON key must match the annotation string exactly, case included; renaming the Java field
   * alone does not change the wire name, and a key missing from the JSON leaves the field null.
   */
  @JsonProperty("PGTMOnly")
  private String PGTMOnly;
  @JsonProperty("SerialPerformPGTMfirst")
  private String SerialPerformPGTMfirst;
  @JsonProperty("SerialPerformPGTAfirst")
  private String SerialPerformPGTAfirst;
  @JsonProperty("SimultaneousPerformPGTMPGTA")
  private String SimultaneousPerformPGTMPGTA;
  /**
   * Reporting and not reporting mosaicism are two separate fields, so both, one or neither may be
   * set; callers decide how to read the pair.
   */
  @JsonProperty("PGTAReportMosaicism")
  private String PGTAReportMosaicism;
  @JsonProperty("PGTADonotReportMosaicism")
  private String PGTADonotReportMosaicism;
  @JsonProperty("PGTACompletePGT")
  private String PGTACompletePGT;
  @JsonProperty("HLAMatching")
  private String HLAMatching;

  /**
   * 
   * @return The PGTMOnly
   */
  public String getPGTMOnly() {
    // Returns whatever the JSON or a setter supplied, possibly null; no default is filled in.
    return PGTMOnly;
  }

  /**
   * 
   * @return The SerialPerformPGTMfirst
   */
  public String getSerialPerformPGTMfirst() {
    return SerialPerformPGTMfirst;
  }

  /**
   * 
   * @return The SerialPerformPGTAfirst
   */
  public String getSerialPerformPGTAfirst() {
    return SerialPerformPGTAfirst;
  }

  /**
   * 
   * @return The SimultaneousPerformPGTMPGTA
   */
  public String getSimultaneousPerformPGTMPGTA() {
    return SimultaneousPerformPGTMPGTA;
  }

  /**
   * 
   * @return The PGTAReportMosaicism
   */
  public String getPGTAReportMosaicism() {
    return PGTAReportMosaicism;
  }

  /**
   * 
   * @return The PGTADonotReportMosaicism
   */
  public String getPGTADonotReportMosaicism() {
    return PGTADonotReportMosaicism;
  }

  /**
   * 
   * @return The PGTACompletePGT
   */
  public String getPGTACompletePGT() {
    return PGTACompletePGT;
  }

  /**
   * 
   * @return The HLAMatching
   */
  public String getHLAMatching() {
    return HLAMatching;
  }

  /**
   * 
   * @param PGTMOnly
   *          The PGTMOnly
   */
  @JsonProperty("PGTMOnly")
  public void setPGTMOnly(String PGTMOnly) {
    this.PGTMOnly = PGTMOnly;
  }

  /**
   * 
   * @param SerialPerformPGTMfirst
   *          The SerialPerformPGTMfirst
   */
  @JsonProperty("SerialPerformPGTMfirst")
  public void setSerialPerformPGTMfirst(String SerialPerformPGTMfirst) {
    this.SerialPerformPGTMfirst = SerialPerformPGTMfirst;
  }

  /**
   * 
   * @param SerialPerformPGTAfirst
   *          The SerialPerformPGTAfirst
   */
  @JsonProperty("SerialPerformPGTAfirst")
  public void setSerialPerformPGTAfirst(String SerialPerformPGTAfirst) {
    this.SerialPerformPGTAfirst = SerialPerformPGTAfirst;
  }

  /**
   * 
   * @param SimultaneousPerformPGTMPGTA
   *          The SimultaneousPerformPGTMPGTA
   */
  @JsonProperty("SimultaneousPerformPGTMPGTA")
  public void setSimultaneousPerformPGTMPGTA(String SimultaneousPerformPGTMPGTA) {
    this.SimultaneousPerformPGTMPGTA = SimultaneousPerformPGTMPGTA;
  }

  /**
   * 
   * @param PGTAReportMosaicism
   *          The PGTAReportMosaicism
   */
  @JsonProperty("PGTAReportMosaicism")
  public void setPGTAReportMosaicism(String PGTAReportMosaicism) {
    this.PGTAReportMosaicism = PGTAReportMosaicism;
  }

  /**
   * 
   * @param PGTADonotReportMosaicism
   *          The PGTADonotReportMosaicism
   */
  @JsonProperty("PGTADonotReportMosaicism")
  public void setPGTADonotReportMosaicism(String PGTADonotReportMosaicism) {
    this.PGTADonotReportMosaicism = PGTADonotReportMosaicism;
  }

  /**
   * 
   * @param PGTACompletePGT
   *          The PGTACompletePGT
   */
  @JsonProperty("PGTACompletePGT")
  public void setPGTACompletePGT(String PGTACompletePGT) {
    this.PGTACompletePGT = PGTACompletePGT;
  }

  /**
   * 
   * @param HLAMatching
   *          The HLAMatching
   */
  @JsonProperty("HLAMatching")
  public void setHLAMatching(String HLAMatching) {
    this.HLAMatching = HLAMatching;
  }

  /**
   * 
   * @param PGTAReportMosaicism
   * @param PGTADonotReportMosaicism
   * @param HLAMatching
   * @param SerialPerformPGTMfirst
   * @param PGTACompletePGT
   * @param PGTMOnly
   * @param SerialPerformPGTAfirst
   * @param SimultaneousPerformPGTMPGTA
   */
  public AddingPGTA(String PGTMOnly, String SerialPerformPGTMfirst, String SerialPerformPGTAfirst,
      String SimultaneousPerformPGTMPGTA, String PGTAReportMosaicism, String PGTADonotReportMosaicism,
      String PGTACompletePGT, String HLAMatching) {
    // Arguments are assigned in declaration order, which differs from the order in the Javadoc
    // list above; all eight are Strings, so swapped arguments compile without any error.
    this.PGTMOnly = PGTMOnly;
    this.SerialPerformPGTMfirst = SerialPerformPGTMfirst;
    this.SerialPerformPGTAfirst = SerialPerformPGTAfirst;
    this.SimultaneousPerformPGTMPGTA = SimultaneousPerformPGTMPGTA;
    this.PGTAReportMosaicism = PGTAReportMosaicism;
    this.PGTADonotReportMosaicism = PGTADonotReportMosaicism;
    this.PGTACompletePGT = PGTACompletePGT;
    this.HLAMatching = HLAMatching;
  }

  /**
   * Jackson uses this no-argument constructor when deserializing; without it, and with only the
   * eight-argument constructor left, Jackson could not create the object unless another creator
   * were declared.
   */
  public AddingPGTA() {
  }

}
