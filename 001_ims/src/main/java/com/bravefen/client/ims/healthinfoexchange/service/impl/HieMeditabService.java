/*
 * Static helpers wrap a generated Meditab SOAP client. They build outgoing messages and make
 * single calls for sending, status queries, inbox reads, provider and prescriber lookup, and read
 * acknowledgements. Each method that contacts the server first gets a fresh proxy from
 * getMeditabServer, which picks the endpoint from the given URL or the default WSDL and sets a
 * request timeout given in minutes. The two send methods also attach CXF logging interceptors and
 * an HTTP connection policy before calling. Calls share no state beyond the logger and CXF's
 * process-wide logger class setting.
 */
package com.bravefen.client.ims.healthinfoexchange.service.impl;

import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.ExtendedStatus;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.InMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.MarkInBoxMessageAsRead;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.MeditabServer;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.MeditabServer_Service;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessage;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.OutMessageStatus;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.Prescriber;
import com.bravefen.client.ims.healthinfoexchange.bo.meditabserver.SendToOutBox;
import com.bravefen.core.util.LF;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.xml.ws.BindingProvider;

import org.apache.cxf.common.logging.Slf4jLogger;
import org.apache.cxf.common.logging.LogUtils;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

public class HieMeditabService {

    /**
     * The constructor always throws, even through reflection, so the class is used only through
     * its static methods.
     */
    private HieMeditabService(){
        throw new IllegalStateException("HIE Meditab Service.");
    }

    private static final Logger logger = LoggerFactory.getLogger(HieMeditabService.class);


    /**
     * Construct Out Message
     */
    public static OutMessage consturctOutMessage(final String message, final String fromId, final String meditabId,
                                                 final String meditabTranId, final String toId, final String messageVersion) {
        OutMessage outMessage = new OutMessage();

        // The application name, version, sender role and SMS version are fixed for every message;
        // only messageVersion and the ids vary per call.
        outMessage.setAppName("IMS");
        outMessage.setAppVersion("14.0.0 SP1");
        outMessage.setMessageFrom("PRESCRIBER");
        outMessage.setSmsVersion("4");
        outMessage.setMessageVersion(messageVersion);
        // The EDI payload is sent Base64-encoded as UTF-8, the encoding its XML declares.
        outMessage.setEDIMessage(Base64.getEncoder().encodeToString(message.getBytes(StandardCharsets.UTF_8)));
        outMessage.setFromID(fromId);
        outMessage.setMeditabID(meditabId);
        outMessage.setMeditabTranID(meditabTranId);
        outMessage.setToID(toId);

        return outMessage;

    }

    /**
     * Get meditab server; the timeout is given in minutes.
     */
    public static MeditabServer getMeditabServer(final String url, final Integer timeout){

        MeditabServer_Service meditabServerService = null;
        // A null or empty URL skips URL parsing and uses the endpoint baked into the generated
        // service class.
        if (!StringUtils.isEmpty(url)) {
            try {
                meditabServerService = new MeditabServer_Service(new URL(url));
            } catch (MalformedURLException e) {
                // A malformed URL does not fail the call: it is logged with the tenant id and the
                // default WSDL endpoint is used instead.
                logger.error(LF.format("Error in constructing meditab server url. Creating meditab server object with default url of wsdl.", TenantContext.getTenantId()));
                meditabServerService = new MeditabServer_Service();
            }
        } else {
            meditabServerService = new MeditabServer_Service();
        }

        // A new port proxy is created on every call, so request-context settings never leak
        // between calls.
        MeditabServer meditabServer = meditabServerService.getMeditabServerSOAP();
        Map<String,Object> requestContext = ((BindingProvider) meditabServer).getRequestContext();
        // Minutes are converted to milliseconds with int arithmetic, so 2 gives 120000. A null
        // timeout throws NullPointerException on unboxing, and values above 35791 minutes exceed
        // Integer.MAX_VALUE.
        requestContext.put("com.sun.xml.internal.ws.request.timeout", timeout * 60 * 1000);
        return meditabServer;
    }


    /**
     * Call SendToOutBoxWithVerify on the meditab server
     */
    public static ExtendedStatus callSendToOutBoxWithVerify(final List<OutMessage> outMessages, final String url, final Integer timeout) {
        MeditabServer meditabServer = getMeditabServer(url, timeout);

        // Routes CXF's own logging through SLF4J. The setting is global, so it affects every CXF
        // client in the process, not only this one.
        LogUtils.setLoggerClass(Slf4jLogger.class);
        Client client = ClientProxy.getClient(meditabServer);
        // New interceptors are added to the client created for this call, so inbound and outbound
        // SOAP traffic is logged for this request.
        client.getInInterceptors().add(new LoggingInInterceptor());
        client.getOutInterceptors().add(new LoggingOutInterceptor());

        HTTPConduit http = (HTTPConduit) client.getConduit();
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        // The connection timeout uses the same minutes-to-milliseconds conversion as the request
        // timeout, so 5 minutes gives 300000.
        httpClientPolicy.setConnectionTimeout(timeout * 60 * 1000);
        // With chunking off, the request goes out with a Content-Length header instead of chunked
        // transfer encoding.
        httpClientPolicy.setAllowChunking(false);
        http.setClient(httpClientPolicy);

        // The whole batch of out messages is sent in one SOAP call, and the server's extended
        // status is returned unchanged.
        return meditabServer.sendToOutBoxWithVerify(outMessages);
    }

    /**
     * QueryOutMessageStatus
     */
    public static List<OutMessageStatus> callQueryOutMessageStatus( final String meditabId,  final String fromIds, final String url, final Integer timeout){
        MeditabServer meditabServer = getMeditabServer(url, timeout);
        // Unlike the send methods, this call adds no logging interceptors or connection policy;
        // only the request timeout applies.
        return meditabServer.queryOutBoxMessageStatus(meditabId, fromIds);
    }

    /**
     * MarkOutBoxMessageStatusAsRead
     */
    public static void callMarkOutBoxMessageStatusAsRead(final String succeededTranIds, final String failedTranIds, final String url, final Integer timeout){
        MeditabServer meditabServer = getMeditabServer(url, timeout);
        // Succeeded and failed transaction ids are passed as single strings, so callers must
        // format the sets as the server expects.
        meditabServer.markOutBoxMessageStatusAsRead(succeededTranIds, failedTranIds);
    }

    /**
     * GetProviderList
     */
    public static String getProviderList(final String meditabId, final String  spi, final String url, final Integer timeout){
        MeditabServer meditabServer = getMeditabServer(url, timeout);
        return meditabServer.getProviderList(meditabId, spi);
    }

    /**
     * QueryInBoxMessages
     */
    public static List<InMessage> callQueryInBoxMessages(final String directAddress, final String url, final Integer timeout){
        MeditabServer meditabServer = getMeditabServer(url, timeout);
        // Only the direct address and the literal "N" in the ninth position are set; every other
        // filter argument is an empty string.
        return meditabServer.queryInBoxMessages(directAddress,"","","","", "","","", "N","","","","","","","","");
    }

    /**
     * SeachPrescriber
     */
    public static List<Prescriber> callSeachPrescriber(final String directAddress, final String url, final Integer timeout){
        MeditabServer meditabServer = getMeditabServer(url, timeout);

        // The direct address is the fifteenth of sixteen positional arguments; all other search
        // fields are sent empty.
        return meditabServer.searchPrescriber("", "", "", "",
                "", "", "", "", "", "",
                "", "", "", "", directAddress,
                "");
    }

    /**
     * MarkInboxMessageAsRead
     */
    public static String callMarkInboxMessageAsRead(final MarkInBoxMessageAsRead markInBox, final String url, final Integer timeout){
        MeditabServer meditabServer = getMeditabServer(url, timeout);

        // The fields of markInBox are passed positionally, so this order must match the generated
        // port method's parameter order.
        return meditabServer.markInBoxMessageAsRead(
                markInBox.getTranID(),
                markInBox.getMissingTranID(),
                markInBox.getMeditabId(),
                markInBox.getLocalIP(),
                markInBox.getMACAddress(),
                markInBox.getDomain(),
                markInBox.getMachineName(),
                markInBox.getEngineName(),
                markInBox.getDBName());
    }

    /**
     * Sends one message with the same logging and connection setup as callSendToOutBoxWithVerify,
     * then returns only the response's out string.
     */
    public static String callSendToOutBox(final SendToOutBox sendToOutBox, final String url, final Integer timeout) {
        MeditabServer meditabServer = getMeditabServer(url, timeout);

        LogUtils.setLoggerClass(Slf4jLogger.class);
        Client client = ClientProxy.getClient(meditabServer);
        client.getInInterceptors().add(new LoggingInInterceptor());
        client.getOutInterceptors().add(new LoggingOutInterceptor());
        HTTPConduit http = (HTTPConduit) client.getConduit();
        HTTPClientPolicy httpClientPolicy = new HTTPClientPolicy();
        httpClientPolicy.setConnectionTimeout(timeout * 60 * 1000);
        httpClientPolicy.setAllowChunking(false);
        http.setClient(httpClientPolicy);

        return meditabServer.sendToOutBox(sendToOutBox).getOut();
    }
}
