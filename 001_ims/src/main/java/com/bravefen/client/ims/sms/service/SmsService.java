/*
 * Defines the SMS contract used from two sides. SmsResolver calls receiveInboundSms and
 * handleOutboundSmsStatus for data from central. SmsSocketIOServer calls the handle methods for
 * client events and sends the returned MpsAck back as the event's ack. sendEventToSocketClients
 * pushes a named event to the clients of a meditab id.
 */
package com.bravefen.client.ims.sms.service;

import com.bravefen.bo.common.flutter.MpsInboundSms;
import com.bravefen.bo.common.flutter.MpsOutboundStatus;
import com.bravefen.client.ims.sms.bo.ImsChatSms;
import com.bravefen.client.ims.sms.bo.MpsAck;
import com.bravefen.client.ims.sms.bo.MpsSmsAck;
import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.ThreadAssignedEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;

/**
 * The SMS of the tenants: messages from and to central, and the events of the Socket.IO clients.
 */
public interface SmsService {

    /**
     * The returned MpsSmsAck is the ack of the ims/outbound event, carrying the stored SMS guid
     * and its thread.
     */
    MpsSmsAck handleOutboundSmsEvent(ImsChatSms imsChatSms);

    void receiveInboundSms(MpsInboundSms inboundSms);

    void handleOutboundSmsStatus(MpsOutboundStatus mpsOutboundStatus);

    MpsAck handleInboundMessageReadEvent(SmsEvent inboundSmsRead);

    MpsAck handleMarkAsCompletedEvent(SmsEvent completedSmsEvent);

    MpsAck handleMarkAsArchivedEvent(SmsEvent archivedSmsEvent);

    MpsAck handleAssignedEvent(ThreadAssignedEvent threadAssignedEvent);

    MpsAck handleThreadReadEvent(ThreadReadEvent threadReadEvent);

    MpsAck handlePinnedOrUnpinnedEvent(SmsEvent pinUnpinSmsEvent);

    /**
     * SmsSocketIOSessionTracker keeps the connected clients per meditab id.
     */
    void sendEventToSocketClients(String meditabId, String eventName, Object payload);
}
