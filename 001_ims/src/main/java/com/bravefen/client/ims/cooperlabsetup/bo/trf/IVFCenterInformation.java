/*
 * Holds the IVF center and ordering physician block of the TRF as plain strings, filled through
 * setters and written to JSON by Jackson. The class has no getters, so each field's @JsonProperty
 * is what makes Jackson pick up the private field and write it under that exact key. Removing an
 * annotation drops the key from the output. Whether a field left null still appears depends on the
 * mapper's inclusion setting.
 */
package com.bravefen.client.ims.cooperlabsetup.bo.trf;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * JSON of the lab's TRF (the trfMessageBody header): the IVF center and the ordering physician.
 */
public class IVFCenterInformation {

    @JsonProperty("CenterCode")
    private String CenterCode;
    @JsonProperty("IVFCenterName")
    private String IVFCenterName;
    @JsonProperty("IVFAddress")
    private String IVFAddress;
    @JsonProperty("IVFCity")
    private String IVFCity;
    @JsonProperty("IVFState")
    private String IVFState;
    @JsonProperty("IVFPostalCode")
    private String IVFPostalCode;
    /**
     * A plain string: whatever date text the caller sets is sent as it is, and nothing here
     * formats or checks it.
     */
    @JsonProperty("OrderDate")
    private String OrderDate;
    @JsonProperty("OrderingPhysician")
    private String OrderingPhysician;
    @JsonProperty("FormCompletedBy")
    private String FormCompletedBy;
    @JsonProperty("ContactInfo")
    private String ContactInfo;
    /**
     * Also a plain string, copied into the JSON unchanged.
     */
    @JsonProperty("PhysicianSignature")
    private String PhysicianSignature;

    public void setCenterCode(String CenterCode) {
        this.CenterCode = CenterCode;
    }

    public void setIVFCenterName(String IVFCenterName) {
        this.IVFCenterName = IVFCenterName;
    }

    public void setIVFAddress(String IVFAddress) {
        this.IVFAddress = IVFAddress;
    }

    public void setIVFCity(String IVFCity) {
        this.IVFCity = IVFCity;
    }

    public void setIVFState(String IVFState) {
        this.IVFState = IVFState;
    }

    public void setIVFPostalCode(String IVFPostalCode) {
        this.IVFPostalCode = IVFPostalCode;
    }

    public void setOrderDate(String OrderDate) {
        this.OrderDate = OrderDate;
    }

    public void setOrderingPhysician(String OrderingPhysician) {
        this.OrderingPhysician = OrderingPhysician;
    }

    public void setFormCompletedBy(String FormCompletedBy) {
        this.FormCompletedBy = FormCompletedBy;
    }

    public void setContactInfo(String ContactInfo) {
        this.ContactInfo = ContactInfo;
    }

    public void setPhysicianSignature(String PhysicianSignature) {
        this.PhysicianSignature = PhysicianSignature;
    }
}
