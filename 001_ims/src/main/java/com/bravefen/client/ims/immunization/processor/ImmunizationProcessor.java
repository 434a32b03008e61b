/*
 * Camel processor that sends one HL7 v2 message, taken as a string from the exchange body, to a
 * state immunization registry web service and turns the registry's acknowledgement into the input
 * for the next route step. process reads the message control id from MSH-10, then switches on the
 * registry field to one per-registry method. Most of those methods build a SOAP client from the
 * configured URL or the generated default, send a connectivity echo, then submit the message with
 * the configured username, password and facility id. Each non-empty ack goes through processAck,
 * which parses MSA-2 and compares it with the sent control id. On a match with the bidirectional
 * flag on, the ack becomes the body and the file name is rewritten; in every other case the route
 * is stopped for that exchange. registry, config and tenantId are read throughout, so they must be
 * set through the setters before process runs.
 */
package com.bravefen.client.ims.immunization.processor;

import ca.uhn.hl7v2.DefaultHapiContext;
import ca.uhn.hl7v2.HL7Exception;
import ca.uhn.hl7v2.HapiContext;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.parser.CanonicalModelClassFactory;
import ca.uhn.hl7v2.parser.EncodingNotSupportedException;
import ca.uhn.hl7v2.parser.PipeParser;
import ca.uhn.hl7v2.util.Terser;
import ca.uhn.hl7v2.validation.impl.NoValidation;

import com.bravefen.bo.ims.config.ImmunizationFacilityConfig;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.immunization.bo.alabama.MessageTooLargeFaultMessage;
import com.bravefen.client.ims.immunization.bo.alabama.SecurityFaultMessage;
import com.bravefen.client.ims.immunization.bo.arkansa.HL7ServiceLocator;
import com.bravefen.client.ims.immunization.bo.arkansa.HL7ServiceSoapStub;
import com.bravefen.client.ims.immunization.bo.arkansasyndromic.MUService;
import com.bravefen.client.ims.immunization.bo.arkansasyndromic.MUServicePortType;
import com.bravefen.client.ims.immunization.bo.cairupdated.ClientServicePortType;
import com.bravefen.client.ims.immunization.bo.cairupdated.SubmitSingleMessageFault;
import com.bravefen.client.ims.immunization.bo.cairupdated.SubmitSingleQueryFault;
import com.bravefen.client.ims.immunization.bo.config.Registry;
import com.bravefen.client.ims.immunization.bo.floridashots.InterOpService;
import com.bravefen.client.ims.immunization.bo.floridashots.InterOpServiceSoap;
import com.bravefen.client.ims.immunization.bo.icare.CDC;
import com.bravefen.client.ims.immunization.bo.icare.CDCSoap;
import com.bravefen.client.ims.immunization.bo.nevada.ConnectivityTest;
import com.bravefen.client.ims.immunization.bo.nevada.ConnectivityTestResponse;
import com.bravefen.client.ims.immunization.bo.nevada.ServiceStub;
import com.bravefen.client.ims.immunization.bo.nevada.SubmitSingleMessage;
import com.bravefen.client.ims.immunization.bo.nevada.SubmitSingleMessageResponse;
import com.bravefen.client.ims.immunization.bo.texas.ClientService;
import com.bravefen.client.ims.immunization.bo.texas.ClientServiceTest;
import com.bravefen.client.ims.immunization.bo.texas.IISPortType;
import com.bravefen.client.ims.immunization.bo.texas.UnknownFaultMessage;
import com.bravefen.client.ims.immunization.bo.texas.UnsupportedOperationFaultMessage;
import com.bravefen.client.ims.immunization.bo.usiis.Ws;
import com.bravefen.client.ims.immunization.exception.AckReceiveException;
import com.bravefen.client.ims.immunization.exception.ImmunizationConnectionException;
import com.bravefen.client.ims.immunization.exception.ImmunizationException;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.ImsException;
import com.bravefen.core.util.LF;
import com.bravefen.core.util.MpsDateUtil;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;
import javax.xml.ws.Holder;
import javax.xml.ws.WebServiceException;

import org.apache.camel.Exchange;
import org.apache.camel.Processor;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;

/**
 * Prototype scope makes Spring build a new instance each time this bean is requested, so each
 * instance carries its own registry, config and tenant id set through the setters.
 */
@Component
@Scope("prototype")
public class ImmunizationProcessor implements Processor {

	private static final Logger logger = LoggerFactory.getLogger(ImmunizationProcessor.class);

	/**
	 * Sent as the connectivity echo; checkConnectivity logs success only when the registry returns
	 * this exact string.
	 */
	private static final String TESTING_CONNECTIVITY = "Testing connectivity";

	/**
	 * Appended to the registry name in log lines, e.g. TEXAS gives "TEXAS: Connection is
	 * established successfully.".
	 */
	private static final String CONNECTION_SUCCESSFUL = ": Connection is established successfully.";

	private static final String NO_ACK_CONTENT = "No acknowledgement content found for file:{}";

	/**
	 * Facility settings read on nearly every registry call: endpoint URL, username, password,
	 * facility id, the CAIR source path, the bidirectional flag and the output file pattern.
	 */
	private ImmunizationFacilityConfig config;

	/**
	 * Chooses the branch in process and names the registry in logs; it must be set before process,
	 * because registry.name() is called before any branch runs.
	 */
	private Registry registry;

	/**
	 * Tenant id passed to every log format call; the Texas, Maryland and Alabama methods also read
	 * TenantContext for one log line each.
	 */
	private String tenantId;

	/**
	 * Handles one file exchange. Errors are mostly reported by setting an ImsException on the
	 * exchange rather than by throwing: blank content, an unsupported encoding, and any
	 * ImmunizationException or WebServiceException from a registry method. Other exceptions, such
	 * as an HL7Exception from parse that is not the encoding subclass, leave the method to Camel.
	 */
	@Override
	public void process(final Exchange exchange) throws Exception {

		// Body and the CamelFileName header are cast to String; the file name is reused in logs,
		// for the CAIR operation choice and for the output name.
		final String content = (String) exchange.getIn().getBody();
		final String fileName = (String) exchange.getIn().getHeader("CamelFileName");
		try {
			// Spring's StringUtils.isEmpty is true for both null and "", so either case goes to
			// the blank branch below.
			if (!StringUtils.isEmpty(content)) {
				final PipeParser pipeParser = new PipeParser();
				// NoValidation lets the parser accept the outgoing message without HAPI's
				// validation rules, so only structural parse errors stop it here.
				pipeParser.setValidationContext(new NoValidation());
				final Message message = pipeParser.parse(content);
				final Terser terser = new Terser(message);
				// MSH-10 is the message control id; it is later compared, ignoring case, with
				// MSA-2 of the registry's ack to tie the reply to this file.
				final String messageControlId = terser.get("/MSH-10-1");
				logger.info(LF.format("Message ControlId:{} for file:{}", getTenantId()), messageControlId, fileName);

				logger.info(LF.format("Processing of message is started for registry:{}", getTenantId()),
						registry.name());
				// Read once here; each branch decides how to use it. Texas only searches it for
				// "training", and ARKANSASYNDROMIC does not use it at all.
				final String url = getConfig().getUrl();
				switch (registry) {
				case USIIS:
					processUsiis(url, fileName, content, exchange, messageControlId);
					break;

				case ARKANSA:
					processArkansa(url, fileName, content, exchange, messageControlId);
					break;

				case CAIR:
					processCair(url, fileName, content, exchange, messageControlId);
					break;

				case FLORIDASHOTS:
					processFloridashots(url, fileName, content, exchange, messageControlId);
					break;

				// The reply comes back in the holder, which then holds the registry's ack.
				case ARKANSASYNDROMIC:
					// This branch uses the generated service's own endpoint, runs no echo and
					// sends no credentials.
					final MUService muService = new MUService();
					final MUServicePortType muServicePortType = muService.getMUServiceHttpsSoap12Endpoint();
					final Holder<String> contentHolder = new Holder<>(content);
					muServicePortType.submitMessage(contentHolder);
					// An empty holder value after the call stops the route without failing the
					// exchange.
					if (StringUtils.isEmpty(contentHolder.value)) {
						noAckContent(fileName, exchange);
					} else {
						processAck(contentHolder.value, messageControlId, exchange, fileName);
					}

					break;

				case NEVADA:
					processNevada(url, fileName, content, exchange, messageControlId);

					break;

				case ICARE:
					processIcare(url, fileName, content, exchange, messageControlId);
					break;

				case SIMON:
					processSimon(url, fileName, content, exchange, messageControlId);
					break;

				case MIIC:
					processMiic(url, fileName, content, exchange, messageControlId);
					break;

				case CTWIZ:
					processCtWiz(url, fileName, content, exchange, messageControlId);
					break;
				case ALABAMA:
					processAlabama(url, fileName, content, exchange, messageControlId);
					break;
				case MARYLAND:
					processMaryLand(url, fileName, content, exchange, messageControlId);
					break;
				case TEXAS:
					processTexas(url, fileName, content, exchange, messageControlId);
					break;
				// An unlisted registry is only logged; no exception is set and the route is not
				// stopped.
				default:
					logger.error(LF.format("Case not found for requested registry.", getTenantId()));
					break;
				}

			} else {
				// Blank content fails the exchange through setException instead of a thrown
				// exception, so the caller sees a failed exchange.
				logger.info(LF.format("File content is blank:{}", getTenantId()), fileName);
				exchange.setException(
						new ImsException(LF.format("Message content is blank in file:" + fileName + " for client: " + getTenantId())));

			}
		} catch (EncodingNotSupportedException e) {
			// EncodingNotSupportedException is the HL7Exception subclass raised when the content
			// is neither pipe nor XML encoded; the file is failed with an ImsException.
			logger.error(LF.format("for file: {} " + e.getMessage() + ":{}", getTenantId()), fileName, e);
			exchange.setException(
					new ImsException(LF.format("Hl7 exception while parsing file:" + fileName + " for client:" + getTenantId())));

		} catch (ImmunizationException | WebServiceException se) {
			// Registry methods wrap their SOAP faults in ImmunizationException; a
			// WebServiceException from a client call that is not wrapped also lands here.
			logger.error(LF.format("For Registry:{}, for file: {} " + se.getMessage(), getTenantId()), registry.toString(), fileName, se);
			exchange.setException(new ImsException(
					LF.format("Web service exception while parsing " + registry.toString() + "file:" + fileName + " for client:" + getTenantId())));
		}
	}

	/**
	 * Builds the port, sends the echo, then submits the message. The URL only chooses between the
	 * test and production service classes; neither constructor receives it.
	 */
	private void processTexas(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		String texasResponse = null;
		ClientServiceTest messageServiceTest = null;
		ClientService messageService = null;
		IISPortType iMessageService = null;
		String texasAckMessage = null;
		logger.info(LF.format("Initialized the WSDL URL: " + url, TenantContext.getTenantId(), ImsServices.IMMUNIZATION.toString()));

		if (!StringUtils.isEmpty(url)) {
			// contains is case-sensitive: "training" or "Training" selects the test service, but
			// "TRAINING" would not. An empty URL falls through to production in the else branch
			// below.
			if (url.contains("training") || url.contains("Training")) {
				logger.info("Initializing the url with Test Environment with url: " + url);
				messageServiceTest = new ClientServiceTest();
				iMessageService = messageServiceTest.getClientPortSoap12();
			} else {
				logger.info("Initializing the url with Production Environment with url: " + url);
				messageService = new ClientService();
				iMessageService = messageService.getClientPortSoap12();

			}
		} else {
			logger.info("No URL Configured, using default production web service url.");
			messageService = new ClientService();
			iMessageService = messageService.getClientPortSoap12();
		}
		try {
			// A fault or transport error on the echo aborts before the message is sent; the echo
			// text itself is only logged, not compared.
			texasResponse = iMessageService.connectivityTest(TESTING_CONNECTIVITY);
		} catch (UnknownFaultMessage | UnsupportedOperationFaultMessage | WebServiceException e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		logger.info(LF.format(texasResponse, getTenantId()));
		logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));
		try {
			// Any exception from the submit is wrapped, so process fails the exchange with an
			// ImsException.
			texasAckMessage = iMessageService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
		} catch (Exception e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		// A null or empty ack stops the route without failing the exchange; otherwise the control
		// ids are matched.
		if (StringUtils.isEmpty(texasAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			processAck(texasAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Same flow as Texas, but the configured URL is parsed and passed to the chosen service class
	 * as its WSDL location.
	 */
	private void processMaryLand(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		String maryLandResponse = null;
		com.bravefen.client.ims.immunization.bo.maryland.ClientServiceTest messageServiceTest = null;
		com.bravefen.client.ims.immunization.bo.maryland.ClientService messageService = null;
		com.bravefen.client.ims.immunization.bo.maryland.IISPortType iMessageService = null;
		String maryLandAckMessage = null;

		logger.info(LF.format("Initialized the WSDL URL: " + url, TenantContext.getTenantId(), ImsServices.IMMUNIZATION.toString()));
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				// Production is the default: only a URL containing "test" or "Test" picks the test
				// service. For example ".../Test/Service?wsdl" goes to test and ".../service?wsdl"
				// goes to production.
				if (!url.contains("test") && !url.contains("Test")) {
					logger.info("Initializing the url with Production Environment with url: " + url);
					messageService = new com.bravefen.client.ims.immunization.bo.maryland.ClientService(wsdlUrl);
					iMessageService = messageService.getClientPortSoap12();
				} else {
					logger.info("Initializing the url with Test Environment with url: " + url);
					messageServiceTest = new com.bravefen.client.ims.immunization.bo.maryland.ClientServiceTest(wsdlUrl);
					iMessageService = messageServiceTest.getClientPortSoap12();
				}
			} catch (final MalformedURLException e) {
				// A malformed URL fails here, before any network call.
				logger.error("Invalid WSDL URL provided: " + url, e);
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}

		} else {
			logger.info("No URL Configured, using default production web service url.");
			messageService = new com.bravefen.client.ims.immunization.bo.maryland.ClientService();
			iMessageService = messageService.getClientPortSoap12();

		}
		try {
			maryLandResponse = iMessageService.connectivityTest(TESTING_CONNECTIVITY);
		} catch (com.bravefen.client.ims.immunization.bo.maryland.UnknownFaultMessage | com.bravefen.client.ims.immunization.bo.maryland.UnsupportedOperationFaultMessage
				| WebServiceException e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		logger.info(LF.format(maryLandResponse, getTenantId()));
		logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));
		try {
			maryLandAckMessage = iMessageService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(),
					content);
		} catch (Exception e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		if (StringUtils.isEmpty(maryLandAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			processAck(maryLandAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Same echo-then-submit flow as Maryland, with a three-way choice of service class based on
	 * the URL.
	 */
	private void processAlabama(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
	        throws ImmunizationException {
	    String albamaResponse = null;
	    com.bravefen.client.ims.immunization.bo.alabama.ClientServiceTest messageServiceTest = null;
	    com.bravefen.client.ims.immunization.bo.alabama.ClientService messageService = null;
	    com.bravefen.client.ims.immunization.bo.alabama.IISPortType iMessageService = null;

	    logger.info(LF.format("Initialized the WSDL URL: " + url, TenantContext.getTenantId(), ImsServices.IMMUNIZATION.toString()));
	    if (!StringUtils.isEmpty(url)) {
	        try {
	            final URL wsdlUrl = new URL(url);

	            // "prod" is checked first, so a URL containing both words, such as
	            // ".../prod-test/...", goes to production; a URL with neither word also goes to
	            // production, with a log line.
	            if (url.contains("Prod") || url.contains("prod")) {
	                messageService = new com.bravefen.client.ims.immunization.bo.alabama.ClientService(wsdlUrl);
	                iMessageService = messageService.getClientPortSoap12();
	            } else if (url.contains("test") || url.contains("Test")) {
	                messageServiceTest = new com.bravefen.client.ims.immunization.bo.alabama.ClientServiceTest(wsdlUrl);
	                iMessageService = messageServiceTest.getClientPortSoap12();
	            } else {
	                logger.info("URL does not specify 'prod' or 'test'. Defaulting to prod.");
	                messageService = new com.bravefen.client.ims.immunization.bo.alabama.ClientService(wsdlUrl);
	                iMessageService = messageService.getClientPortSoap12();
	            }
	        } catch (final MalformedURLException e) {
	            logger.error("Invalid WSDL URL provided: " + url, e);
	            throw new ImmunizationException("Invalid WSDL URL: " + url, e);
	        }
	    } else {
	        logger.warn("No WSDL URL provided, using default production service.");
	        messageService = new com.bravefen.client.ims.immunization.bo.alabama.ClientService();
	        iMessageService = messageService.getClientPortSoap12();
	    }

	    try {
	        albamaResponse = iMessageService.connectivityTest(TESTING_CONNECTIVITY);
	    } catch (com.bravefen.client.ims.immunization.bo.alabama.UnknownFaultMessage |
	             com.bravefen.client.ims.immunization.bo.alabama.UnsupportedOperationFaultMessage |
	             WebServiceException e) {
	        throw new ImmunizationException(e.getMessage(), e);
	    }

	    logger.info(LF.format(albamaResponse, getTenantId()));
	    logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));

	    String albamaAckMessage = null;
	    try {
	        // Both catch clauses below wrap the same way: the named faults and any other exception
	        // all become ImmunizationException.
	        albamaAckMessage = iMessageService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
	    } catch (MessageTooLargeFaultMessage | SecurityFaultMessage | com.bravefen.client.ims.immunization.bo.alabama.UnknownFaultMessage e) {
	        throw new ImmunizationException(e.getMessage(), e);
	    } catch (Exception e) {
	        throw new ImmunizationException(e.getMessage(), e);
	    }

	    if (StringUtils.isEmpty(albamaAckMessage)) {
	        noAckContent(fileName, exchange);
	    } else {
	        processAck(albamaAckMessage, messageControlId, exchange, fileName);
	    }
	}

	/**
	 * The echo and the submit are not wrapped here, so a WebServiceException from either reaches
	 * the catch in process directly.
	 */
	private void processIcare(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		CDC cdc;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				cdc = new CDC(wsdlUrl);

			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}
		} else {
			cdc = new CDC();
		}

		final CDCSoap service = cdc.getCDCSoap();
		// The CXF client behind the JAX-WS proxy has its HTTP conduit policy set to follow HTTP
		// redirects for calls made through this port.
		final Client client = ClientProxy.getClient(service);
		final HTTPConduit http = (HTTPConduit) client.getConduit();
		final HTTPClientPolicy policy = http.getClient();
		policy.setAutoRedirect(true);
		final String response = service.connectivityTest(TESTING_CONNECTIVITY);
		// The echo is not compared with TESTING_CONNECTIVITY here; a non-empty reply of any text
		// is logged as success, and an empty one is skipped silently.
		if (!StringUtils.isEmpty(response)) {
			logger.info(LF.format(response, getTenantId()));
			logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));
		}
		final String icareAckMessage = service.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
		if (StringUtils.isEmpty(icareAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			processAck(icareAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Uses a stub with request and response wrapper objects instead of a JAX-WS port; when set,
	 * the URL is passed to the stub's constructor.
	 */
	private void processNevada(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		try {
			ServiceStub serviceStub;
			if (!StringUtils.isEmpty(url)) {
				serviceStub = new ServiceStub(url);
			} else {
				serviceStub = new ServiceStub();
			}
			// Connectivity test
			final ConnectivityTest connectivityTest = new ConnectivityTest();
			connectivityTest.setEchoBack(TESTING_CONNECTIVITY);

			final ConnectivityTestResponse connectivityTestResponse = serviceStub.connectivityTest(connectivityTest);
			final String serviceResponse = connectivityTestResponse.getConnectivityTestResult();
			// checkConnectivity only logs, so a different echo does not prevent the submit below.
			checkConnectivity(serviceResponse);

			// process single message
			final SubmitSingleMessage submitSingleMessage = new SubmitSingleMessage();
			submitSingleMessage.setFacilityID(getConfig().getFacilityId());
			submitSingleMessage.setUserName(getConfig().getUsername());
			submitSingleMessage.setPassword(getConfig().getPassword());
			// The HL7 text goes in the FlatWire field of the request object.
			submitSingleMessage.setFlatWire(content);

			final SubmitSingleMessageResponse submitSingleMessageResponse = serviceStub.submitSingleMessage(submitSingleMessage);

			final String nevadaAckMessage = submitSingleMessageResponse.getSubmitSingleMessageResult();

			if (StringUtils.isEmpty(nevadaAckMessage)) {
				noAckContent(fileName, exchange);
			} else {
				processAck(nevadaAckMessage, messageControlId, exchange, fileName);
			}
		} catch (final RemoteException e) {
			// RemoteException from the stub construction or either call becomes
			// ImmunizationException; nothing else is caught here.
			throw new ImmunizationException(e.getMessage(), e);
		}

	}

	/**
	 * Echo-then-submit flow in which the echo call also carries the username and password.
	 */
	private void processFloridashots(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		InterOpService interOpService;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				interOpService = new InterOpService(wsdlUrl);

			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}
		} else {
			interOpService = new InterOpService();
		}
		final InterOpServiceSoap interOpServiceSoap = interOpService.getHL7IISMethods();
		// Credentials for the echo are read from the config field directly; this is the same
		// object getConfig returns.
		final String floridaResponse = interOpServiceSoap.connectivityTestFL(TESTING_CONNECTIVITY, config.getUsername(), config.getPassword());
		checkConnectivity(floridaResponse);

		String floridaAckMessage = interOpServiceSoap.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(),
				content);

		if (StringUtils.isEmpty(floridaAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			// Restores the ampersand in an HL7 escape sequence that arrives XML-escaped, e.g.
			// "^~\&amp;" in MSH-2 becomes "^~\&". Without this the pipe parser reads the wrong
			// encoding characters.
			floridaAckMessage = floridaAckMessage.replace("\\&amp;", "\\&");
			processAck(floridaAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Has no echo call: the success line is logged as soon as the port is built. The file name,
	 * and for queries the configured source path, pick which operation is called.
	 */
	private void processCair(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws AckReceiveException, ImmunizationException, ImmunizationConnectionException {

		com.bravefen.client.ims.immunization.bo.cairupdated.ClientService cairClientService;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				cairClientService = new com.bravefen.client.ims.immunization.bo.cairupdated.ClientService(wsdlUrl);
			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}

		} else {
			cairClientService = new com.bravefen.client.ims.immunization.bo.cairupdated.ClientService();
		}
		final ClientServicePortType cairService = cairClientService.getClientServiceHttpsSoap12Endpoint();
		logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));

		String cairAckMessage = null;
		String messageType = null;
		try {
			// A query is sent only when both the source path and the file name contain "qbp",
			// ignoring case; otherwise a file name containing "vxu" sends an update. For example
			// "QBP_01.hl7" under source path "/in/qbp" is a query, "vxu_01.hl7" is an update, and
			// "adt_01.hl7" sends nothing, leaving the ack null so the route is stopped below.
			if ((config.getSourcePath().toLowerCase().contains("qbp")) && (fileName.toLowerCase().contains("qbp"))) {
				cairAckMessage = cairService.submitSingleQuery(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
				messageType = "subSingleQuery";
			} else if (fileName.toLowerCase().contains("vxu")) {
				cairAckMessage = cairService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
				messageType = "submitSingleMessage";
			}
		} catch (final SubmitSingleMessageFault | SubmitSingleQueryFault e) {
			// Declared CAIR faults become AckReceiveException; anything else, including transport
			// errors, becomes ImmunizationException.
			throw new AckReceiveException(e.getMessage(), e);
		} catch (final Exception e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		if (StringUtils.isEmpty(cairAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			// Two plain-text replies are matched ignoring case and raised as AckReceiveException
			// instead of being parsed as HL7. messageType fills the first text, e.g. "Error
			// processing submitSingleMessage()".
			if ((cairAckMessage.equalsIgnoreCase("Error processing " + messageType + "()"))
					|| cairAckMessage.equalsIgnoreCase("Your account has been locked. Please contact the CAIR Help Desk at Email: "
							+ "CAIRHelpDesk@cdph.ca.gov or Phone: 800-578-7889")) {
				throw new AckReceiveException(cairAckMessage);
			}
			processAck(cairAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Same echo-then-submit flow as Maryland, using the URL as the WSDL location when it is set.
	 */
	private void processSimon(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {
		String simonResponse = null;
		com.bravefen.client.ims.immunization.bo.simon.ClientService messageService;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				messageService = new com.bravefen.client.ims.immunization.bo.simon.ClientService(wsdlUrl);

			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}
		} else {
			messageService = new com.bravefen.client.ims.immunization.bo.simon.ClientService();
		}
		final com.bravefen.client.ims.immunization.bo.simon.IISPortType iMessageService = messageService.getClientPortSoap12();

		try {
			simonResponse = iMessageService.connectivityTest(TESTING_CONNECTIVITY);
		} catch (com.bravefen.client.ims.immunization.bo.simon.UnknownFaultMessage | com.bravefen.client.ims.immunization.bo.simon.UnsupportedOperationFaultMessage
				| WebServiceException e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		logger.info(LF.format(simonResponse, getTenantId()));
		logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));

		String simonAckMessage = null;
		try {
			simonAckMessage = iMessageService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
		} catch (com.bravefen.client.ims.immunization.bo.simon.MessageTooLargeFaultMessage | com.bravefen.client.ims.immunization.bo.simon.SecurityFaultMessage
				| com.bravefen.client.ims.immunization.bo.simon.UnknownFaultMessage e) {
			throw new ImmunizationException(e.getMessage(), e);
		} catch (final Exception e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		if (StringUtils.isEmpty(simonAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			processAck(simonAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Uses a JAX-RPC service locator; when a URL is set it replaces the port's endpoint address,
	 * and otherwise the locator's own address is used.
	 */
	private void processArkansa(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		final HL7ServiceLocator serviceLocator = new HL7ServiceLocator();
		if (!StringUtils.isEmpty(url)) {
			// config.getUrl() is the same value as the url parameter, read again from the config.
			serviceLocator.setHL7ServiceSoapEndpointAddress(config.getUrl());
		}
		try {
			// ServiceException from this lookup and RemoteException from the two calls below are
			// both wrapped in the catch at the end.
			final HL7ServiceSoapStub stub = (HL7ServiceSoapStub) serviceLocator.getPort(HL7ServiceSoapStub.class);

			final String arkResponse = stub.connectivityTest(TESTING_CONNECTIVITY);
			checkConnectivity(arkResponse);

			String arkansaAckMessage = stub.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);

			if (StringUtils.isEmpty(arkansaAckMessage)) {
				noAckContent(fileName, exchange);
			} else {
				processAck(arkansaAckMessage, messageControlId, exchange, fileName);
			}
		} catch (ServiceException | RemoteException e) {
			throw new ImmunizationException(e.getMessage(), e);
		}

	}

	/**
	 * Same redirect setting as ICARE. Only the four declared faults are wrapped, so a
	 * WebServiceException goes straight to the catch in process.
	 */
	private void processUsiis(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws ImmunizationException {

		Ws ws;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				ws = new Ws(wsdlUrl);

			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}
		} else {
			ws = new Ws();
		}
		try {
			final com.bravefen.client.ims.immunization.bo.usiis.IISPortType service = ws.getWsPortSoap12();
			final Client client = ClientProxy.getClient(service);
			final HTTPConduit http = (HTTPConduit) client.getConduit();
			final HTTPClientPolicy policy = http.getClient();
			policy.setAutoRedirect(true);
			final String response = service.connectivityTest(TESTING_CONNECTIVITY);
			// checkConnectivity only logs, so the submit runs whatever the echo returned.
			checkConnectivity(response);

			String usiisAckMessage = service.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);

			if (StringUtils.isEmpty(usiisAckMessage)) {
				noAckContent(fileName, exchange);
			} else {
				processAck(usiisAckMessage, messageControlId, exchange, fileName);
			}
		} catch (com.bravefen.client.ims.immunization.bo.usiis.UnknownFaultMessage | com.bravefen.client.ims.immunization.bo.usiis.MessageTooLargeFaultMessage
				| com.bravefen.client.ims.immunization.bo.usiis.SecurityFaultMessage
				| com.bravefen.client.ims.immunization.bo.usiis.UnsupportedOperationFaultMessage e) {
			throw new ImmunizationException(e.getMessage(), e);
		}

	}

	/**
	 * Separates failures by type: echo failures become ImmunizationConnectionException, declared
	 * submit faults become AckReceiveException, and any other submit error becomes
	 * ImmunizationException.
	 */
	private void processMiic(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws AckReceiveException, ImmunizationException, ImmunizationConnectionException {
		com.bravefen.client.ims.immunization.bo.miic.ClientService miicClientService;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				miicClientService = new com.bravefen.client.ims.immunization.bo.miic.ClientService(wsdlUrl);

			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}
		} else {
			miicClientService = new com.bravefen.client.ims.immunization.bo.miic.ClientService();
		}
		final com.bravefen.client.ims.immunization.bo.miic.IISPortType miicService = miicClientService.getClientPortSoap12();
		String miicResponse = null;
		try {
			miicResponse = miicService.connectivityTest(TESTING_CONNECTIVITY);
		} catch (com.bravefen.client.ims.immunization.bo.miic.UnknownFaultMessage | com.bravefen.client.ims.immunization.bo.miic.UnsupportedOperationFaultMessage
				| WebServiceException e) {
			throw new ImmunizationConnectionException(e.getMessage(), e);
		}
		logger.info(LF.format(miicResponse, getTenantId()));
		logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));
		String miicAckMessage = null;
		try {
			miicAckMessage = miicService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);
		} catch (com.bravefen.client.ims.immunization.bo.miic.UnknownFaultMessage | com.bravefen.client.ims.immunization.bo.miic.MessageTooLargeFaultMessage
				| com.bravefen.client.ims.immunization.bo.miic.SecurityFaultMessage e) {
			throw new AckReceiveException(e.getMessage(), e);
		} catch (final Exception e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		if (StringUtils.isEmpty(miicAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			// Drops everything before the first "MSH|" so the ack starts at its header segment,
			// e.g. "xyzMSH|^~\&|..." becomes "MSH|^~\&|...". If "MSH|" is absent, substringAfter
			// returns an empty string, the ack becomes just "MSH|", and parsing it fails in
			// processAck.
			miicAckMessage = "MSH|" + org.apache.commons.lang3.StringUtils.substringAfter(miicAckMessage, "MSH|");
			processAck(miicAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Like CAIR, it sends no echo and logs success once the port exists; every exception from the
	 * submit becomes ImmunizationException.
	 */
	private void processCtWiz(final String url, final String fileName, final String content, final Exchange exchange, final String messageControlId)
			throws AckReceiveException, ImmunizationException, ImmunizationConnectionException {

		com.bravefen.client.ims.immunization.bo.ctwiz.ClientService ctwizClientService;
		if (!StringUtils.isEmpty(url)) {
			try {
				final URL wsdlUrl = new URL(url);
				ctwizClientService = new com.bravefen.client.ims.immunization.bo.ctwiz.ClientService(wsdlUrl);

			} catch (final MalformedURLException e) {
				throw new ImmunizationException("Invalid WSDL URL: " + url, e);
			}
		} else {
			ctwizClientService = new com.bravefen.client.ims.immunization.bo.ctwiz.ClientService();
		}
		final com.bravefen.client.ims.immunization.bo.ctwiz.IISPortType ctwizService = ctwizClientService.getClientPortSoap12();
		logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));

		String ctWizAckMessage = null;
		try {

			ctWizAckMessage = ctwizService.submitSingleMessage(getConfig().getUsername(), getConfig().getPassword(), getConfig().getFacilityId(), content);

		} catch (final Exception e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
		if (StringUtils.isEmpty(ctWizAckMessage)) {
			noAckContent(fileName, exchange);
		} else {
			// Keeps only the text before the first "ZSA", dropping that segment and everything
			// after it. For example "MSH|...\rMSA|AA|42\rZSA|..." becomes "MSH|...\rMSA|AA|42\r";
			// an ack without "ZSA" is kept whole. split treats "ZSA" as a regex, which here
			// matches only those letters.
			ctWizAckMessage = ctWizAckMessage.split("ZSA")[0];
			processAck(ctWizAckMessage, messageControlId, exchange, fileName);
		}

	}

	/**
	 * Decides the outcome of the exchange once both ids are known: only a case-insensitive match
	 * with the bidirectional flag on lets the route go on with the ack as the body, and every
	 * other outcome sets ROUTE_STOP.
	 */
	private void compareControlID(final String messageControlId, final String ackcontrolId, final Exchange exchange, String ackMsg, final String fileName) {
		if (messageControlId.equalsIgnoreCase(ackcontrolId)) {
			if (config.getIsBidirectional()) {
				// ackMsg is the registry's original text, not the CR-separated copy parsed in
				// getAckMessageControlId, so its line feeds are turned into CRLF here; e.g.
				// "MSH|...\nMSA|AA|42" becomes "MSH|...\r\nMSA|AA|42".
				ackMsg = ackMsg.replace("\n", "\r\n");
				logger.info(LF.format("Acknowledgement control id is equal to message control id for file:{}", getTenantId()), fileName);
				exchange.getIn().setBody(ackMsg);
				// Output name is the input name without its last extension, plus "_", a
				// "MMddyyyyHHmm" stamp and the configured pattern. For example "vxu_01.hl7"
				// becomes "vxu_01_<stamp>" followed by the pattern. The name must contain a dot:
				// with none, lastIndexOf returns -1 and subSequence throws.
				exchange.getIn().setHeader("CamelFileName",
						fileName.subSequence(0, fileName.lastIndexOf(".")) + "_" + MpsDateUtil.getCurrentString("MMddyyyyHHmm") + config.getFilePattern());
			} else {
				// With the flag off, a matching ack is only logged and the route is stopped, so no
				// output is produced.
				logger.info(LF.format("Bidirectional flag is off for {} registry,not writting ack for file: {}", getTenantId()), registry.name(), fileName);
				stopCamelRoute(exchange);
			}

		} else {
			// A mismatch is not an error: nothing is set on the exchange, and the route is just
			// stopped.
			logger.info(LF.format("Message control id doesn't match with ack control id for file: {}", getTenantId()), fileName);
			stopCamelRoute(exchange);

		}

	}

	/**
	 * Parses the ack with a HAPI context whose CanonicalModelClassFactory maps every HL7 version
	 * to 2.3.1 model classes, so the Terser path resolves the same way whatever version the
	 * registry answers in. Parse errors leave as HL7Exception; an IOException from closing the
	 * context becomes ImmunizationException.
	 */
	private String getAckMessageControlId(String ackMessage, final String fileName) throws HL7Exception, ImmunizationException {
		logger.info(LF.format("ack message: {}", getTenantId()), ackMessage);
		try (HapiContext context = new DefaultHapiContext()) {
			final CanonicalModelClassFactory mcf = new CanonicalModelClassFactory("2.3.1");
			context.setModelClassFactory(mcf);
			final PipeParser parser = context.getPipeParser();
			parser.setValidationContext(new NoValidation());
			// HL7 v2 separates segments with carriage returns, so each line feed is turned into CR
			// before parsing; without this a newline-separated ack would not split into MSH and
			// MSA segments.
			ackMessage = ackMessage.replace("\n", "\r");
			final Message ackHl7Message = parser.parse(ackMessage);
			final Terser ackTerser = new Terser(ackHl7Message);
			// MSA-2 holds the control id of the message being acknowledged, which is what
			// compareControlID matches against MSH-10 of the sent file.
			final String ackMessageControlId = ackTerser.get("/MSA-2-1");
			logger.info(LF.format("Acknowledgment message Control id:{}  for file:{}", getTenantId()), ackMessageControlId, fileName);
			return ackMessageControlId;
		} catch (IOException e) {
			throw new ImmunizationException(e.getMessage(), e);
		}
	}

	/**
	 * Camel's ROUTE_STOP property ends routing of this exchange after this processor without
	 * marking it failed, so later steps of the route do not run.
	 */
	private void stopCamelRoute(final Exchange exchange) {
		exchange.setProperty(Exchange.ROUTE_STOP, Boolean.TRUE);
	}

	/**
	 * Used whenever a registry returns null or empty text: it logs and stops the route, leaving no
	 * exception on the exchange.
	 */
	private void noAckContent(final String fileName, final Exchange exchange) {
		logger.info(LF.format(NO_ACK_CONTENT, getTenantId()), fileName);
		logger.info(LF.format("exiting the processing for this file", getTenantId()));
		stopCamelRoute(exchange);
	}

	/**
	 * Never throws: parse failures are logged, set on the exchange as an ImsException and also
	 * stop the route, so the catch blocks in process never see them.
	 */
	private void processAck(String ackMessage, final String messageControlId, final Exchange exchange, final String fileName) {
		String ackMessageControlId;
		try {
			ackMessageControlId = getAckMessageControlId(ackMessage, fileName);
			compareControlID(messageControlId, ackMessageControlId, exchange, ackMessage, fileName);
		} catch (HL7Exception | ImmunizationException e) {
			logger.error(LF.format("Error in parsing ackMessage: {}", getTenantId()), e.getMessage(), e);
			exchange.setException(new ImsException(LF.format("error in parsing ackmessage")));
			stopCamelRoute(exchange);
		}
	}

	/**
	 * Only logs; a reply that differs from the sent echo is not treated as a failure, and the
	 * caller goes on to submit. It is called by the Nevada, Florida, Arkansa and USIIS methods.
	 */
	private void checkConnectivity(final String response) {
		logger.debug(LF.format("Checking Connectivity", getTenantId()));
		if (TESTING_CONNECTIVITY.equals(response)) {
			logger.info(LF.format(registry.name() + CONNECTION_SUCCESSFUL, getTenantId()));
		}
	}

	public Registry getRegistry() {
		return registry;
	}

	/**
	 * These setters are how registry, config and tenant id get their values in this class; process
	 * reads all three.
	 */
	public void setRegistry(final Registry registry) {
		this.registry = registry;
	}

	public ImmunizationFacilityConfig getConfig() {
		return config;
	}

	public void setConfig(final ImmunizationFacilityConfig config) {
		this.config = config;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(final String tenantId) {
		this.tenantId = tenantId;
	}

}
