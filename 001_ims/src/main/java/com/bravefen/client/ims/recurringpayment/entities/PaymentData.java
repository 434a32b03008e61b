/*
 * Holds one row of recurring-payment data whose fields map to database columns by their @Column
 * names, with getters and setters generated by Lombok; RecurringPaymentProcessor reads it to build
 * each payment request.
 */
package com.bravefen.client.ims.recurringpayment.entities;

import java.math.BigDecimal;

import javax.persistence.Column;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class PaymentData {
    
    /**
     * Lombok names the getter getXWebId, which is how the processor reads this field.
     */
    @Column(name="xweb_id")
    private String xWebId;
    
    @Column(name="terminal_id")
    private String terminalId;
    
    @Column(name="auth_key")
    private String authKey;
    
    @Column(name="transaction_type")
    private String transactionType;
    
    @Column(name="disable_framing")
    private String disableFraming;
    
    @Column(name="charge_total")
    private BigDecimal chargeTotal;
    
    @Column(name="charge_type")
    private String chargeType;
    
    @Column(name="payer_identifier")
    private String payerIdentifier;
    
    @Column(name="retry_recommended")
    private String retryRecommended;
    
    @Column(name="bill_address_one")
    private String billAddressOne;
    
    @Column(name="bill_postal_code")
    private String billPostalCode;
    
    @Column(name="bill_city")
    private String billCity;
    
    @Column(name="bill_state_or_province")
    private String billStateOrProvince;
    
    @Column(name="request_header")
    private String requestHeader;
    
    /**
     * The endpoint this row's payment is POSTed to; the processor reads it per row, so rows can
     * target different URLs.
     */
    @Column(name="URL")
    private String url;
    
    /**
     * Passed to the repository together with the response body, so the reply is stored against
     * this row.
     */
    @Column(name="tran_id")
    private BigDecimal tranId;
    
    @Column(name="order_id")
    private BigDecimal orderId;
    
    @Column(name="ecommerce_indicator")
    private Character ecommerceIndicator;
    
    @Column(name="bill_country_code")
    private String billCountryCode;
    
}
