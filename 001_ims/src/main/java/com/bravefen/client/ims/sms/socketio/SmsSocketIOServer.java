/*
 * Builds a netty-socketio server in the constructor on the configured port and wires connects and
 * disconnects to SmsSocketIOSessionTracker. It registers seven event listeners, each of which
 * deserializes the payload into the listed class. Spring starts the server after construction and
 * stops it on shutdown.
 */
package com.bravefen.client.ims.sms.socketio;

import com.bravefen.client.ims.sms.bo.ImsChatSms;
import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.ThreadAssignedEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;
import com.bravefen.client.ims.sms.service.SmsService;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * The Socket.IO server of the IMS users' SMS clients. A client connects for its meditab id (see
 * {@link SmsSocketIOSessionTracker}); a new outbound SMS (ims/outbound) and each change of a message or thread, under
 * the event name that the service sends the clients for that change, are handed to the service, whose answer is the
 * event's ack.
 */
@Component
public class SmsSocketIOServer {

    private static final Logger log = LoggerFactory.getLogger(SmsSocketIOServer.class);
    private static final String SERVICE = ImsServices.SMS_SERVICE.toString();
    private final SocketIOServer server;
    private final int port;

    /**
     * The port comes from the property sms.socketio.port; the tracker and service are
     * constructor-injected, so listeners can be registered before start.
     */
    public SmsSocketIOServer(@Value("${sms.socketio.port}") final int port, final SmsSocketIOSessionTracker sessionTracker,
            final SmsService smsService) {
        this.port = port;
        Configuration configuration = new Configuration();
        configuration.setPort(port);
        server = new SocketIOServer(configuration);
        // Connects and disconnects are only tracked here; no handler checks the client's meditab
        // id before events are handled.
        server.addConnectListener(sessionTracker::onConnect);
        server.addDisconnectListener(sessionTracker::onDisconnect);
        // The service call runs whether or not the client asked for an ack; the answer only
        // reaches the client if it did.
        server.addEventListener("ims/outbound", ImsChatSms.class,
                (client, sms, ack) -> ack.sendAckData(smsService.handleOutboundSmsEvent(sms)));
        server.addEventListener("ims/isMessageRead", SmsEvent.class,
                (client, event, ack) -> ack.sendAckData(smsService.handleInboundMessageReadEvent(event)));
        server.addEventListener("ims/isThreadCompleted", SmsEvent.class,
                (client, event, ack) -> ack.sendAckData(smsService.handleMarkAsCompletedEvent(event)));
        server.addEventListener("ims/isThreadArchived", SmsEvent.class,
                (client, event, ack) -> ack.sendAckData(smsService.handleMarkAsArchivedEvent(event)));
        server.addEventListener("ims/isThreadPinned", SmsEvent.class,
                (client, event, ack) -> ack.sendAckData(smsService.handlePinnedOrUnpinnedEvent(event)));
        server.addEventListener("ims/isThreadAssigned", ThreadAssignedEvent.class,
                (client, event, ack) -> ack.sendAckData(smsService.handleAssignedEvent(event)));
        server.addEventListener("ims/isThreadRead", ThreadReadEvent.class,
                (client, event, ack) -> ack.sendAckData(smsService.handleThreadReadEvent(event)));
    }

    /**
     * Runs after construction, so all listeners are registered before the server accepts
     * connections.
     */
    @PostConstruct
    public void start() {
        server.start();
        // No tenant id is passed because one server serves every tenant's clients.
        log.info(LF.format("Socket.IO server of the SMS clients listening on port {}.", null, SERVICE), port);
    }

    @PreDestroy
    public void stop() {
        // Called on context shutdown; it closes the port and drops the connected clients.
        server.stop();
    }
}
