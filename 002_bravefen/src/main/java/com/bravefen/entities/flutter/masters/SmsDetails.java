/*
 * A mutable bean that carries one SMS record. It holds the phone numbers, the text, the direction,
 * the product, the tenant and a reference key. It has only plain getters and setters with no
 * checks, so any field can be null until it is set.
 */
package com.bravefen.entities.flutter.masters;

import com.bravefen.constants.FlutterDirection;
import com.bravefen.constants.ProductCode;
import com.bravefen.entities.tenant.Tenant;

import java.util.Date;

/**
 * An SMS as the flutter manager takes it: the numbers, the text, its direction, the product and tenant it comes
 * from, and the key under which the sender keeps it.
 */
public class SmsDetails {

    private String source;
    private String destination;
    private String message;
    /**
     * The setter stores this Date instance and the getter returns that same instance, so a caller
     * that changes it also changes this record.
     */
    private Date createdDate;
    private FlutterDirection direction;
    private ProductCode product;
    /**
     * The whole Tenant object is kept here, not only its id; to get the id, call
     * getTenant().getId().
     */
    private Tenant tenant;
    private String referenceKey;

    public String getSource() {
        return source;
    }

    public void setSource(final String source) {
        this.source = source;
    }

    public String getDestination() {
        return destination;
    }

    public void setDestination(final String destination) {
        this.destination = destination;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public Date getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(final Date createdDate) {
        this.createdDate = createdDate;
    }

    public FlutterDirection getDirection() {
        return direction;
    }

    public void setDirection(final FlutterDirection direction) {
        this.direction = direction;
    }

    public ProductCode getProduct() {
        return product;
    }

    public void setProduct(final ProductCode product) {
        this.product = product;
    }

    public Tenant getTenant() {
        return tenant;
    }

    public void setTenant(final Tenant tenant) {
        this.tenant = tenant;
    }

    public String getReferenceKey() {
        return referenceKey;
    }

    public void setReferenceKey(final String referenceKey) {
        this.referenceKey = referenceKey;
    }
}
