/*
 * Authenticates the client with the manager service while the bean is being constructed, stopping
 * the process on any failure. The constructor checks that a tenant pool id is set, posts this
 * machine's host name, MAC, IP and OS name to a validate endpoint, then fetches e-crs values into
 * system properties. Only after that does it fetch the crs bytes, pass them through
 * HelperService.dc and load the result as Google credentials into the shared Ccr bean. Alert mails
 * sent on failure rely on those system properties and on the mail configuration field, which is
 * assigned before any mail can be sent.
 */
package com.bravefen.client.ims.config;

import com.google.auth.oauth2.GoogleCredentials;
import com.bravefen.bo.common.actuate.Machine;
import com.bravefen.bo.common.actuate.OS;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.client.ims.core.util.HelperService;
import com.bravefen.constants.ThirdParty;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.config.Ccr;
import com.bravefen.core.email.bo.Mail;
import com.bravefen.core.email.service.EmailService;
import com.bravefen.core.exceptions.maintenance.MaintenanceValidationException;
import com.bravefen.core.service.to.ToService;
import com.bravefen.core.util.Cril;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ExitCodeGenerator;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ApplicationContext;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;
import org.springframework.web.client.HttpServerErrorException;

@Component( "authenticateApplication" )
public class AuthenticateApplication {
  private static final Logger       log = LoggerFactory.getLogger( AuthenticateApplication.class );

  private final AwsSesEmailConfiguration awsSesEmailConfiguration;

  /**
   * Every failure path calls System.exit, so the constructor either completes with credentials set
   * or the process ends; an id that is empty or merely contains "null" ends it with code 13.
   */
  @Autowired
  public AuthenticateApplication( final ImsClientEnvironment clientEnv, final MpsEnvironments mpsEnv,
      final ApplicationContext context, final ToService toService, final Ccr ccr, final EmailService emailService,
      final AwsSesEmailConfiguration awsSesEmailConfiguration ) throws SocketException, UnknownHostException {
    /*
     * Check product key before doing any further chit-chat.
     */
    if( StringUtils.isEmpty( mpsEnv.getTenantPoolId() ) || mpsEnv.getTenantPoolId().contains( "null" ) ) {
      log.error(
          LF.vital( "MPS_PRODUCT_KEY is null or empty. Please check and try again later." ) );
      System.exit( SpringApplication.exit( context, (ExitCodeGenerator) () -> 13 ) );
    }
    try {
      log.info( LF.vital( "Authenticating with MPS cloud" ) );

      // The chosen address supplies the host name and IP, and its network interface supplies the
      // MAC.
      final InetAddress ip = fetchIP();
      final Machine machine =
          new Machine( ip.getHostName(), fetchMacAddress( ip ), ip.getHostAddress(), fetchOSDetails().getName() );
      final String uri = clientEnv.getManagerServiceUri() + "/tenantPool/" + mpsEnv.getTenantPoolId() + "/validate";

      final Map<String, String> headers = new HashMap<>();
      headers.put( "Authorization", toService.getStringTo( ThirdParty.MPS_IMS_SERVICE_TOKEN ) );
      // A 4xx or 5xx reply surfaces as HttpClientErrorException or HttpServerErrorException and is
      // treated as a rejected tenant pool.
      MpsUtil.Rest.post( uri, headers, machine );

      log.info( LF.format( "Application authenticated successfully." ) );
    } catch( HttpServerErrorException | HttpClientErrorException e ) {
      log.error( LF.vital(
          e.getResponseBodyAsString() + System.lineSeparator() + System.lineSeparator()
              + "Some Illegal activity sensed by the ImsClientApplication for tenantPool" + System.lineSeparator()
              + "Shutting the application down." + System.lineSeparator() + System.lineSeparator() ) );
      System.exit( SpringApplication.exit( context, (ExitCodeGenerator) () -> 666 ) );
    } catch( final MaintenanceValidationException e ) {
      log.error( LF.vital( "There is error while fetching machine information: {}" ), e );
      System.exit( SpringApplication.exit( context, (ExitCodeGenerator) () -> 666 ) );
    }

    // Fetch the e-crs and then the crs.
    getECrs( clientEnv, toService );
    // Assigned before the first possible sendEmail call, which reads this field to get the SMTP
    // configuration.
    this.awsSesEmailConfiguration = awsSesEmailConfiguration;
    try {
      final Map<String, String> headers = new HashMap<>();
      headers.put( "Authorization", toService.getStringTo( ThirdParty.MPS_IMS_SERVICE_TOKEN ) );
      log.info( LF.format( "Fetching CRS." ) );
      // As with other admin calls, the last segment of the manager URI is dropped, so base/ims
      // becomes base/admin/crs.
      final String uri = StringUtils.substringBeforeLast( clientEnv.getManagerServiceUri(), "/" ) + "/admin/crs";
      final Map<String, String> paramMap = new HashMap<>();
      // pk carries the tenant pool id and pr the product name; the same id is also passed to dc
      // below.
      paramMap.put( "pk", mpsEnv.getTenantPoolId() );
      paramMap.put( "pr", "IMS" );
      final byte[] crs =
          (byte[]) MpsUtil.Rest.getEntity( uri, headers, paramMap, MediaType.APPLICATION_JSON, byte[].class );
      // A null body sends an alert mail and exits with 666 rather than passing null to dc.
      if( Objects.isNull( crs ) ) {
        log.error( "The authetication cannot proceed further as the data is not valid." );
        log.error( LF.vital( "Authentication Failed. Please contact MedPharmServices Team." ) );
        sendEmail( emailService, "The crs is null for the Tenant Pool: " + mpsEnv.getTenantPoolId() + "-" + MpsEnvironments.profile(),
            "Medpharmservices Team, The error occured while booting ImsClientApplication. The Crs object is null, Please check this on priority." );
        System.exit( SpringApplication.exit( context, (ExitCodeGenerator) () -> 666 ) );
      }
      // The tenant pool id and fetched bytes go to HelperService.dc; its output is read as a
      // Google credentials JSON stream and stored in Ccr.
      try (final ByteArrayInputStream input = new ByteArrayInputStream( HelperService.dc( mpsEnv.getTenantPoolId(),
          crs ) );) {
        ccr.setCr( GoogleCredentials.fromStream( input ) );
      }
    } catch( HttpServerErrorException | HttpClientErrorException e ) {
      log.error( LF.format( e.getMessage() ) );
      log.error( LF.vital( "Authentication Failed. Please contact MedPharmServices Team." ) );
      sendEmail( emailService, "The error occured on the service manager side while fetching crs for the Tenant Pool: " + mpsEnv.getTenantPoolId()
          + "-" + MpsEnvironments.profile(),
          "Medpharmservices Team, The error occured while booting ImsClientApplication when fetching crs. Please check this on priority" );
      System.exit( SpringApplication.exit( context, (ExitCodeGenerator) () -> 666 ) );
    } catch( GeneralSecurityException | IllegalArgumentException | IOException e ) {
      log.error( e.getMessage() );
      log.error( LF.vital( "Authentication Failed. Please contact MedPharmServices Team." ) );
      sendEmail( emailService, "The error occured while trying to dc the Crs for the Tenant Pool: " + mpsEnv.getTenantPoolId()
          + "-" + MpsEnvironments.profile(),
          "Medpharmservices Team, The error occured while booting ImsClientApplication when trying to dc the Crs. Please check this on priority" );
      System.exit( SpringApplication.exit( context, (ExitCodeGenerator) () -> 666 ) );
    }
  }

  /**
   * Sends an alert mail using the e-crs set in the system properties.
   *
   * @param emailService
   * @param subject
   * @param body
   */
  private void sendEmail( EmailService emailService, final String subject, final String body ) {
    // Every exception is caught and logged, so a failed alert never hides the original error or
    // blocks the exit that follows.
    try {
      final String toEmails = System.getProperty( "e" );
      final String password = System.getProperty( "p" );
      // Both properties must be non-empty; when getECrs could not set them, only a warning is
      // logged and no mail is sent.
      if( StringUtils.isNoneEmpty( toEmails ) && StringUtils.isNoneEmpty( password ) ) {
        // Builds the mail from a fixed one-address list, the e property, the body and the subject.
        final Mail mail = new Mail( Arrays.asList( "alerts@mailer.example" ), toEmails, body, subject );
        mail.setFromPersonal( "MedPharmServices Auto-Mailer" );
        emailService.send( mail, awsSesEmailConfiguration.getAWSSmtpConfiguration() );
      } else {
        log.warn( "Unable to send an email. Either p or e is null" );
      }
    } catch( final Exception e ) {
      log.info( LF.vital( "Unable to send email. Error is: {}." ), e );
    }
  }
  /**
   * Fetching the IP address of the machine on which application is deployed.
   * @return
   * @throws UnknownHostException
   * @throws SocketException
   */
  public InetAddress fetchIP() throws UnknownHostException, SocketException {
    final Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces();
    while( networkInterface.hasMoreElements() ) {
      final NetworkInterface networkInt = networkInterface.nextElement();
      final Enumeration<InetAddress> inetAddress = networkInt.getInetAddresses();
      while( inetAddress.hasMoreElements() ) {
        final InetAddress inet = inetAddress.nextElement();
        if( null != inet && null != networkInt.getHardwareAddress() && inet.getHostAddress().length() <= 15 ) {
          return inet;
        }
      }
    }
    // When no interface qualifies, falls back to the JVM's local host address.
    return InetAddress.getLocalHost();
  }
  /**
   * fetching the os information
   * @return
   */
  public OS fetchOSDetails() {
    // Values come from the JVM's system properties, so they describe the OS the JVM reports.
    return new OS( System.getProperty( "os.name" ), System.getProperty( "os.version" ), System.getProperty( "os.arch" ) );
  }

  /**
   * Fetching the macAddress for the machine on which application is deployed.
   * @param ip
   * @return
   * @throws SocketException
   * @throws MaintenanceValidationException
   */
  public String fetchMacAddress( final InetAddress ip ) throws SocketException, MaintenanceValidationException {
    // Throws instead of returning a blank MAC, so the caller's exit path handles an address with
    // no interface.
    final NetworkInterface network = NetworkInterface.getByInetAddress( ip );
    if( Objects.isNull( network ) || Objects.isNull( network.getHardwareAddress() ) ) {
      throw new MaintenanceValidationException(
          "The networkInterface object or the MacAddress cannot be fetched for the IPAddress: " + ip.getHostAddress() );
    }
    final byte[] mac = network.getHardwareAddress();
    final StringBuilder sb = new StringBuilder();
    for( int i = 0; i < mac.length; i++ ) {
      // Each byte is written as two uppercase hex digits with a hyphen between bytes and none
      // after the last, so bytes 0x0A,0xBC give "0A-BC".
      sb.append( String.format( "%02X%s", mac[i], ( i < mac.length - 1 ) ? "-" : "" ) );
    }
    return String.valueOf( sb );
  }
  /**
   * Fetching e-crs.
   *
   * @param clientEnv
   * @param toService
   */
  @SuppressWarnings( "unchecked" )
  public void getECrs( final ImsClientEnvironment clientEnv, final ToService toService ) {
    // Fetches a map holding "e" and "p" and stores the result of Cril.d for each as the system
    // properties of the same names, read later by sendEmail.
    final Map<String, String> headers = new HashMap<>();
    headers.put( "Authorization", toService.getStringTo( ThirdParty.MPS_IMS_SERVICE_TOKEN ) );
    log.info( LF.format( "Fetching E-CRS." ) );
    final String uri = StringUtils.substringBeforeLast( clientEnv.getManagerServiceUri(), "/" ) + "/admin/e-crs";
    final Map<String, String> ecrs = (Map<String, String>) MpsUtil.Rest.getEntity( uri, headers,
        new HashMap<>(), MediaType.APPLICATION_JSON, Map.class );
    // A null or empty map, or a blank value for either key, skips both properties and only logs a
    // warning.
    if( MapUtils.isNotEmpty( ecrs ) && StringUtils.isNoneEmpty( ecrs.get( "e" ) ) && StringUtils.isNoneEmpty( ecrs.get( "p" ) ) ) {
      try {
        System.setProperty( "e", Cril.d( ecrs.get( "e" ) ) );
        // If Cril.d fails on p after e succeeded, e stays set while p stays unset, and sendEmail
        // then declines to send.
        System.setProperty( "p", Cril.d( ecrs.get( "p" ) ) );
      } catch( final GeneralSecurityException e ) {
        log.error( "Unable to de e-Crs. Error is: {}", e.getMessage() );
      }
    } else {
      log.warn( "Unable to set e-crs.Either e-crs, p or e is null" );
    }
  }
}
