/*
 * Keeps a map from meditab id to the set of connected Socket.IO clients. The map and each set are
 * concurrent, so connect and disconnect callbacks can change them while other threads read them.
 * getConnectedClients hands out the live map itself.
 */
package com.bravefen.client.ims.sms.socketio;

import com.bravefen.constants.ImsServices;
import com.bravefen.core.util.LF;
import com.corundumstudio.socketio.SocketIOClient;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * The Socket.IO clients that are connected, per meditab id. A client connects for the meditab id in the query of
 * its handshake (meditabId=...).
 */
@Component
public class SmsSocketIOSessionTracker {

    private static final Logger log = LoggerFactory.getLogger(SmsSocketIOSessionTracker.class);
    private static final String SERVICE = ImsServices.SMS_SERVICE.toString();
    private final Map<String, Set<SocketIOClient>> connectedClients = new ConcurrentHashMap<>();

    public Map<String, Set<SocketIOClient>> getConnectedClients() {
        return connectedClients;
    }

    public void onConnect(SocketIOClient client) {
        // Reads meditabId from the handshake query, e.g. "?meditabId=123" gives "123".
        String meditabId = client.getHandshakeData().getSingleUrlParam("meditabId");
        // A blank id means the client is never tracked and so gets no pushed events.
        if (StringUtils.isBlank(meditabId)) {
            log.error(LF.format("Socket client: {} connected without a meditabId, so it gets no events.", null, SERVICE), client.getSessionId());
            return;
        }
        // computeIfAbsent creates the concurrent set atomically, so two first clients of one id
        // cannot overwrite each other's set.
        connectedClients.computeIfAbsent(meditabId, id -> ConcurrentHashMap.newKeySet()).add(client);
        log.info(LF.format("Socket client: {} connected for the meditabId: {}", null, SERVICE), client.getSessionId(), meditabId);
    }

    public void onDisconnect(SocketIOClient client) {
        String meditabId = client.getHandshakeData().getSingleUrlParam("meditabId");
        // Removes only the client; an emptied set stays in the map under its id.
        if (StringUtils.isNotBlank(meditabId) && connectedClients.containsKey(meditabId)) {
            connectedClients.get(meditabId).remove(client);
        }
        // Logged even for untracked clients, where the meditab id may be blank or null.
        log.info(LF.format("Socket client: {} disconnected for the meditabId: {}", null, SERVICE), client.getSessionId(), meditabId);
    }
}
