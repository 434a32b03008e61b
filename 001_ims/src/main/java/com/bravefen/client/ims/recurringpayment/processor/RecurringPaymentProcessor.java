/*
 * Runs one recurring-payment pass for a single tenant as an Apache Camel processor. It sets the
 * tenant in TenantContext, parses the configured start date, fetches pay rows for that date
 * through the repository and posts each row as a form-encoded payment request to the row's own
 * URL. The response body of each request is written back through the repository against the row's
 * transaction id. The bean is prototype-scoped, so each instance carries its own tenantId and
 * configuration, and both must be set before process is called. Failures are logged rather than
 * thrown: per row for payments and once per pass for everything else.
 */
package com.bravefen.client.ims.recurringpayment.processor;

import com.bravefen.bo.ims.config.RecurringPaymentConfig;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.recurringpayment.entities.PaymentData;
import com.bravefen.client.ims.recurringpayment.repository.RecurringPaymentRepo;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;

import java.sql.Date;
import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Getter;
import lombok.Setter;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Component;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

@Component 
@Scope("prototype")
public class RecurringPaymentProcessor implements Processor {
  private static final Logger log = LoggerFactory.getLogger(RecurringPaymentProcessor.class);

  @Getter
  @Setter
  private String tenantId;

  @Getter
  @Setter
  private String meditabId;

  @Getter
  @Setter
  private RecurringPaymentConfig configuration;

  @Getter
  @Setter
  @Autowired
  private RecurringPaymentRepo repo;

  /**
   * Fetches the Pay Data on a given start date.
   *
   * @param exchange the exchange
   * @throws Exception the exception
   */


  @Override
  public void process(final Exchange exchange) throws Exception {
  log.trace(LF.format("Processing started for Recurring Payment service.",getTenantId(),
            ImsServices.RECURRING_PAYMENT.name()));

    // Set the given tenant
    TenantContext.setTenantId(tenantId);
    try {
      // Make payments for the fetched pay data.
      processPayment();
    } catch (final Exception e) {
      // Any exception left over from the pass, such as missing configuration metadata, is logged
      // here and not rethrown, so process returns normally to Camel.
      log.error(LF.format("Error: {} while processing Recurring Payment service for tenant."
      ,getTenantId(),ImsServices.RECURRING_PAYMENT.name()),
              e.getMessage(),e);
    }
  }

  private void processPayment() {
    try {
      log.info(LF.format("Payment Processing started.",this.tenantId,ImsServices.
              RECURRING_PAYMENT.name()));
      // The metadata startDate must be a string in yyyy-MM-dd form; it is converted through epoch
      // milliseconds into a java.sql.Date for the query. A value that fails to parse ends the pass
      // in the catch below with no payments made.
      final java.sql.Date startDate = new java.sql.Date(MpsDateUtil.getDate(
              (String) configuration.getMetadata().get("startDate"), "yyyy-MM-dd").getTime());
      final List<PaymentData> paymentData =
              repo.fetchPayData(startDate);
      log.debug("The Size of List of Payment Data is: {}",paymentData.size());
      // Rows are paid one after another on this thread; makePayment catches its own errors, so one
      // failed row does not stop the rest.
      if (!CollectionUtils.isEmpty(paymentData)) {
        paymentData
                .forEach(data -> makePayment(data));
      }

    } catch (final ParseException e) {
      log.error(LF.format("Error: {} while parsing the date for tenant."
      ,getTenantId(),ImsServices.RECURRING_PAYMENT.name()),e.getMessage());
    }
  }

  private void makePayment(final PaymentData data) {
    log.info("Inside Make Payment method.");
    try {
      // Keys are the form field names sent to the payment endpoint. BigDecimal and Character
      // values go through String.valueOf, so a null total, order id or indicator is sent as the
      // text null.
      final Map<String, Object> params = new HashMap<>();
      params.put("xweb_id",data.getXWebId());
      params.put("terminal_id", data.getTerminalId());
      params.put("auth_key", data.getAuthKey());
      params.put("charge_type", data.getChargeType());
      params.put("charge_total", String.valueOf(data.getChargeTotal()));
      params.put("transaction_type", data.getTransactionType());
      params.put("order_id", String.valueOf(data.getOrderId()));
      params.put("payer_identifier", data.getPayerIdentifier());
      // Sent as the same fixed value on every request rather than taken from the row.
      params.put("duplicate_check", "NO_CHECK");
      params.put("ecommerce_indicator", String.valueOf(data.getEcommerceIndicator()));
      params.put("bill_address_one", data.getBillAddressOne());
      params.put("bill_postal_code", data.getBillPostalCode());
      params.put("bill_city", data.getBillCity());
      params.put("bill_state_or_province", data.getBillStateOrProvince());
      params.put("bill_country_code", data.getBillCountryCode());
      params.put("retry_recommended", data.getRetryRecommended());

      // A new RestTemplate with default settings is built for each payment.
      final RestTemplate restTemplate = new RestTemplate();
      final HttpHeaders headers = new HttpHeaders();
      // The form-encoded content type makes RestTemplate write the MultiValueMap below as a
      // name=value body joined by ampersands.
      headers.setContentType(MediaType.APPLICATION_FORM_URLENCODED);

      // RestTemplate's form converter takes a MultiValueMap, so the single-valued params map is
      // copied into one; field order follows the HashMap's iteration order.
      MultiValueMap<String, Object> mv =new LinkedMultiValueMap<String, Object>();

      for (final Map.Entry<String, Object> entry : params.entrySet()) {
        mv.add(entry.getKey(), entry.getValue());
      }

      final HttpEntity<Object> entity =
              new HttpEntity<Object>(mv, headers);
      // With the default error handler, a 4xx or 5xx reply throws, which skips the post-back and
      // lands in the catch.
      final ResponseEntity<String> response = restTemplate.exchange(data.getUrl(),
              HttpMethod.POST, entity, String.class);
      log.debug("Response body is: {}",response.getBody());

      // Reached only after a successful exchange; the raw body is stored against the row's tranId.
      repo.postBackResponse(response.getBody(),data.getTranId());

    } catch (final Exception e) {
      // Errors are logged per row with its tranId and swallowed, so the forEach in processPayment
      // continues with the next row.
      log.error(LF.format("Unable to make payment for the tranId: {}, error:{}"
      ,getTenantId(),ImsServices.RECURRING_PAYMENT.name()),new Object[]{data.getTranId(),
              e.getMessage(),e});
    }
  }
}
