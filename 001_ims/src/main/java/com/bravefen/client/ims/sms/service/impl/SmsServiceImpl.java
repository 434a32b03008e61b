/*
 * Handles SMS traffic for several tenants: outbound messages sent by socket clients, inbound
 * messages and delivery statuses arriving from the publisher side, and thread state changes (read,
 * completed, archived, pinned, assigned). Client-initiated handlers map the caller's meditabId to
 * a tenant id through tenantIdMap and store it in TenantContext before any repository call. They
 * then write through MessageTrackerRepo or MessageThreadRepo and push a named event to the socket
 * clients registered under that meditabId via sendEventToSocketClients. Handlers report failures
 * in a returned ack or a published feedback instead of throwing. Message text is Java-escaped
 * before it is stored and unescaped before it is published or sent to sockets.
 */
package com.bravefen.client.ims.sms.service.impl;

import com.amazonaws.util.CollectionUtils;
import com.corundumstudio.socketio.SocketIOClient;
import com.bravefen.bo.common.flutter.FlutterFeedback;
import com.bravefen.bo.common.flutter.MpsInboundSms;
import com.bravefen.bo.common.flutter.MpsOutboundStatus;
import com.bravefen.bo.ims.ImsServiceConfigurations;
import com.bravefen.bo.ims.ImsTenant;
import com.bravefen.bo.ims.config.ImsSmsConfiguration;
import com.bravefen.client.ims.config.datasource.TenantContext;
import com.bravefen.client.ims.core.ImsClientEnvironment;
import com.bravefen.client.ims.sms.bo.ConsentEvent;
import com.bravefen.client.ims.sms.bo.ImsChatSms;
import com.bravefen.client.ims.sms.bo.ImsInboundSms;
import com.bravefen.client.ims.sms.bo.MpsAck;
import com.bravefen.client.ims.sms.bo.MpsSmsAck;
import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.SmsOutboundStatus;
import com.bravefen.client.ims.sms.bo.ThreadAssignedEvent;
import com.bravefen.client.ims.sms.bo.ThreadCreationEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;
import com.bravefen.client.ims.sms.exception.InvalidPhoneNumberException;
import com.bravefen.client.ims.sms.exception.SmsException;
import com.bravefen.client.ims.sms.repo.MessageThreadRepo;
import com.bravefen.client.ims.sms.repo.MessageTrackerRepo;
import com.bravefen.client.ims.sms.service.SmsService;
import com.bravefen.client.ims.sms.socketio.SmsSocketIOSessionTracker;
import com.bravefen.client.ims.sms.util.SmsUtil;
import com.bravefen.constants.FlutterDirection;
import com.bravefen.constants.FlutterStatus;
import com.bravefen.constants.ImsServices;
import com.bravefen.constants.ProductCode;
import com.bravefen.core.MpsEnvironments;
import com.bravefen.core.publish.AbstractMpsPublisher;
import com.bravefen.core.publish.publishers.MpsPublisher;
import com.bravefen.core.util.LF;
import com.bravefen.entities.flutter.masters.SmsDetails;
import com.bravefen.entities.tenant.Tenant;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service
public class SmsServiceImpl implements SmsService {

    private static final Logger log = LoggerFactory.getLogger(SmsServiceImpl.class);
    @Autowired
    private MpsPublisher mpsPublisher;
    @Autowired
    private ImsClientEnvironment imsEnv;
    @Autowired
    private MessageTrackerRepo messageTrackerRepo;
    @Autowired
    private MessageThreadRepo messageThreadRepo;
    @Autowired
    private ImsServiceConfigurations imsServiceConfig;
    @Autowired
    private SmsSocketIOSessionTracker sessionTracker;
    /**
     * Injected map from tenant id to the SMS number that tenant sends from; it is looked up only
     * after TenantContext has been set from the meditabId.
     */
    @Qualifier("smsNumberMapWithTenantId")
    @Autowired
    Map<String, String> smsNumberMapWithTenantId;
    /**
     * Service label passed to every LF.format call so log lines from this class carry the SMS
     * service name.
     */
    private static final String SERVICE = ImsServices.SMS_SERVICE.toString();
    /**
     * Injected through the constructor and keyed by tenant id with the meditabId as value, as
     * shown by handleOutboundSmsStatus, which looks up a meditabId from a tenant id.
     */
    Map<String, String> meditabIdsMap;
    /**
     * Reverse of meditabIdsMap, from meditabId to tenant id; every client-facing handler uses it
     * both to reject unknown meditabIds and to set TenantContext.
     */
    Map<String, String> tenantIdMap;

    /**
     * Builds tenantIdMap once at construction, so tenants added to the injected map afterwards are
     * not seen here.
     */
    public SmsServiceImpl(@Qualifier("imsTenantsMeditabId") final Map<String, String> _meditabIdsMap) {
        meditabIdsMap = _meditabIdsMap;
        tenantIdMap = new HashMap<>();
        // If two tenant ids share one meditabId, only one of them survives as the value, whichever
        // the map's iteration visits last.
        for (Map.Entry<String, String> entry : meditabIdsMap.entrySet()) {
            tenantIdMap.put(entry.getValue(), entry.getKey());
        }
    }

    /**
     * Stores a client's outbound SMS, notifies socket clients about thread changes and publishes
     * the message for delivery; the returned ack carries the new message and thread GUIDs, or an
     * error flag and text.
     */
    @Override
    public MpsSmsAck handleOutboundSmsEvent(ImsChatSms imsChatSms) {

        MpsSmsAck ack = new MpsSmsAck();
        try {
            // The tenant check runs first because the tenant id it yields drives the sender number
            // lookup, the repository insert and the log lines that follow.
            if (!tenantIdMap.containsKey(imsChatSms.getMeditabId())) {
                // The tenant argument to LF.format is null here because no tenant has been
                // resolved yet.
                log.error(LF.format("In outbound sms, No active Tenant found for the meditabId: {}", null, SERVICE), imsChatSms.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + imsChatSms.getMeditabId());
            }
            // TenantContext must be set before the repository call below and before the
            // getTenantId reads used for the number lookup and in the publish callbacks.
            TenantContext.setTenantId(tenantIdMap.get(imsChatSms.getMeditabId()));
            // validating phone numbers.
            imsChatSms.setDestination(SmsUtil.validatePhoneNumber(imsChatSms.getDestination()));
            // A missing or blank entry means the tenant has no sending number, and the message is
            // rejected before anything is written.
            String imsSmsNumber = smsNumberMapWithTenantId.get(TenantContext.getTenantId());
            if (StringUtils.isBlank(imsSmsNumber)) {
                log.error(LF.format("In outbound sms, No active number found for sending sms for the meditabId: {}", null, SERVICE),
                        imsChatSms.getMeditabId());
                throw new SmsException("No active number found for sending SMS.");
            }
            // The configured number goes through the same validation as the destination, so a
            // malformed configured number also surfaces as InvalidPhoneNumberException in the ack.
            imsChatSms.setSource(SmsUtil.validatePhoneNumber(imsSmsNumber));

            // The text is stored in escaped form, so a newline is saved as a backslash followed by
            // n; step 155 reverses this for the published copy.
            imsChatSms.setMessage(StringEscapeUtils.escapeJava(imsChatSms.getMessage()));

            // Inserting sms in ims_db.
            Map<String, Object> result = new HashMap<String, Object>();
            // Any repository failure is rethrown as SmsException so the caller sees a fixed
            // message instead of the database error text.
            try {
                result = messageTrackerRepo.saveOutboundNewSmsToImsDb(imsChatSms);
            } catch (Exception e) {
                log.error("Error: {}, while inserting sms in database.", e.getMessage());
                e.printStackTrace();
                throw new SmsException("Error while inserting message in db.");
            }
            // The insert returns named values: the message GUID, the thread GUID, and flags for
            // whether a new thread was opened and whether the thread is completed.
            String guid = (String) result.get("ls_GUID");
            String threadGuid = (String) result.get("ls_thread_GUID");
            // This cast unboxes to a primitive, so a missing flag raises NullPointerException,
            // which ends in the generic catch with the text "Error while processing.".
            boolean newThreadCreated = (boolean) result.get("lb_new_thread_created");
            Boolean isThreadCompleted = (Boolean) result.get("lb_thread_completed");
            // A blank message GUID is treated as a failed insert even when no exception was
            // raised.
            if (StringUtils.isEmpty(guid)) {
                log.error(LF.format("While inserting outbound sms received blank guid", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Error while inserting sms in IMS db.");
            }

            // Only a freshly created thread triggers the newThread event; if loading its details
            // fails the event is still sent, just without details.
            if (newThreadCreated) {
                ThreadCreationEvent threadCreationEvent = new ThreadCreationEvent();
                threadCreationEvent.setThreadGuid(threadGuid);
                threadCreationEvent.setThreadCreated(true);
                try {
                    Map<String, Object> threadDetails = messageThreadRepo.getDetailsByGuid(threadGuid);
                    threadCreationEvent.setThreadDetails(threadDetails);
                } catch (Exception e) {
                    log.error(LF.format("Cannot fetch the thread Details while processing outbound sms with guid: {}", TenantContext.getTenantId(), SERVICE), threadGuid);
                }
                // sending socket event for new thread.
                sendEventToSocketClients(imsChatSms.getMeditabId(), "ims/newThread", threadCreationEvent);
            }

            // sending socket event of thread completed.
            SmsEvent completedSmsEvent = new SmsEvent();
            // The completion event goes out on every outbound message, not only for new threads,
            // and carries the thread GUID with the flag the insert returned.
            completedSmsEvent.setGuid(threadGuid);
            completedSmsEvent.setMeditabId(imsChatSms.getMeditabId());
            completedSmsEvent.setStatus(isThreadCompleted);
            sendEventToSocketClients(completedSmsEvent.getMeditabId(), "ims/isThreadCompleted", completedSmsEvent);

            // The ack is filled before publishing, so a message already stored in the database
            // still reports its GUIDs even if publishing later fails.
            ack.setGuid(guid);
            ack.setThreadGuid(threadGuid);
            ack.setThreadCompleted(isThreadCompleted);

            // buildSmsDetails copies the escaped text from imsChatSms, so the unescape on the next
            // line restores the original wording for the delivery side.
            SmsDetails outboundSms = buildSmsDetails(imsChatSms, guid);
            outboundSms.setMessage(StringEscapeUtils.unescapeJava(outboundSms.getMessage()));
            // The topic name gets the profile prefix from getOutboundTopic, and the current tenant
            // id is passed along with the payload.
            mpsPublisher.publishClient(SmsDetails.class, outboundSms, getOutboundTopic(), TenantContext.getTenantId(),
                    "Flutter manager", new AbstractMpsPublisher.Handler() {
                        @Override
                        public void onSuccess(final String messageId) {
                            log.trace(LF.format("Successfully published sms with guid {}", TenantContext.getTenantId(), SERVICE), guid);
                        }

                        // A publish failure only marks the ack as failed; the stored message and
                        // the socket events already sent stay as they are.
                        @Override
                        public void onFailure(final Throwable t) {
                            log.error(LF.format("Pub/Sub is not working while sending sms with guid: {}", TenantContext.getTenantId(), SERVICE), guid, t);
                            ack.setError(true);
                            ack.setErrorMessage("Communication link failure while sending sms to central, Error is: " + t);
                        }
                    });
        } catch (SmsException | InvalidPhoneNumberException e) {
            log.error("Error: {}, while processing outbound sms.", e.getMessage());
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing outbound sms: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Adds the environment profile as a prefix unless the configured name already starts with it;
     * for a profile "dev", "sms-out" becomes "dev-sms-out" and "dev-sms-out" stays unchanged.
     */
    private String getOutboundTopic() {
        return imsEnv.getSmsOutboundTopic().startsWith(MpsEnvironments.profile() + "-") ? imsEnv.getSmsOutboundTopic()
                : MpsEnvironments.profile() + "-" + imsEnv.getSmsOutboundTopic();
    }

    /**
     * BeanUtils.copyProperties copies every readable property of the chat SMS onto a writable
     * property of the same name; the fields set afterwards then override whatever was copied.
     */
    private SmsDetails buildSmsDetails(ImsChatSms imsSms, String guid) {
        SmsDetails sms = new SmsDetails();
        BeanUtils.copyProperties(imsSms, sms);
        sms.setCreatedDate(new Date());
        sms.setDirection(FlutterDirection.OUTBOUND);
        sms.setProduct(ProductCode.IMS);
        // A fresh Tenant is attached so only its id, taken from TenantContext, travels with the
        // published message.
        sms.setTenant(new Tenant());
        sms.getTenant().setId(TenantContext.getTenantId());
        // The stored message GUID becomes the reference key, which later status updates use to
        // find the message again.
        sms.setReferenceKey(guid);
        return sms;
    }

    /**
     * Processes one inbound SMS for the tenant already held in TenantContext, which this method
     * reads but never sets, and always ends by publishing a success or failure feedback tagged
     * with the tracking id.
     */
    @Override
    public void receiveInboundSms(final MpsInboundSms inboundSms) {
        try {
            // Picks the first SMS service configuration whose tenant id equals the current one; if
            // TenantContext holds no tenant id, nothing matches and the message is acknowledged as
            // not configured.
            Optional<ImsTenant> optionalTenant = imsServiceConfig.getServiceConfigurations(ImsServices.SMS_SERVICE, ImsSmsConfiguration.class.getName()).stream()
                    .filter(t -> t.getTenantId().equals(TenantContext.getTenantId())).findFirst();

            if (optionalTenant.isPresent()) {
                log.info(LF.format("Processing started for the sms received with tracking code: {}.", TenantContext.getTenantId(), (SERVICE)), inboundSms.getTrackingId());
                ImsTenant imsTenant = optionalTenant.get();
                ImsSmsConfiguration smsConfiguration = (ImsSmsConfiguration) imsTenant.getServiceConfiguration();
                // Messages for an inactive inbox are not stored at all; they are answered with a
                // failure feedback instead.
                if (smsConfiguration.getIsActive())    // check if received sms is for an active inbox
                {
                    // The message is escaped on the inbound object itself before saving, so later
                    // reads of getMessage in this method see the escaped text.
                    inboundSms.setMessage(StringEscapeUtils.escapeJava(inboundSms.getMessage()));
                    Map<String, Object> result = messageTrackerRepo.saveInboundSms(inboundSms);
                    String messageGuid = (String) result.get("ls_GUID");
                    String threadGuid = (String) result.get("ls_thread_GUID");
                    // As on the outbound path, a missing new-thread flag throws during unboxing
                    // and falls into the catch, which publishes a failure feedback.
                    boolean newThreadCreated = (boolean) result.get("lb_new_thread_created");
                    Boolean isThreadCompleted = (Boolean) result.get("lb_thread_completed");
                    ImsInboundSms imsInboundSms = new ImsInboundSms();
                    imsInboundSms.setMessageDate(inboundSms.getCreatedDate());
                    imsInboundSms.setDestination(inboundSms.getDestination());
                    // Socket clients get the unescaped text, while the stored copy stays escaped.
                    imsInboundSms.setMessage(StringEscapeUtils.unescapeJava(inboundSms.getMessage()));
                    imsInboundSms.setSource(inboundSms.getSource());
                    imsInboundSms.setThreadGuid(threadGuid);
                    imsInboundSms.setMessageGuid(messageGuid);
                    imsInboundSms.setThreadCompleted(isThreadCompleted);
                    // Thread details are attached only for a new thread, and a failure to load
                    // them is logged without stopping delivery of the event.
                    if (newThreadCreated) {
                        imsInboundSms.setThreadCreated(true);
                        try {
                            Map<String, Object> threadDetails = messageThreadRepo.getDetailsByGuid(threadGuid);
                            imsInboundSms.setThreadDetails(threadDetails);
                        } catch (Exception e) {
                            log.error(LF.format("Cannot fetch the thread details, while processing inbound sms with trackingId: {}", TenantContext.getTenantId(), SERVICE), inboundSms.getTrackingId());
                        }
                    }
                    // The check runs on the escaped text after trimming and ignoring case, so "
                    // Consent " matches; a match sends a consent event ahead of the normal inbound
                    // event.
                    if (StringUtils.isNotBlank(inboundSms.getMessage()) && inboundSms.getMessage().trim().equalsIgnoreCase("consent")) {
                        ConsentEvent consentEvent = new ConsentEvent();
                        consentEvent.setGuid(threadGuid);
                        consentEvent.setMeditabId(imsTenant.getMeditabId());
                        consentEvent.setStatus(true);
                        consentEvent.setConsentDate(inboundSms.getCreatedDate());
                        sendEventToSocketClients(imsTenant.getMeditabId(), "ims/consent", consentEvent);
                    }
                    // The inbound event is sent even when a consent event went out just before it,
                    // so clients receive both.
                    sendEventToSocketClients(imsTenant.getMeditabId(), "ims/inbound", imsInboundSms);
                    // The success feedback carries the stored message GUID; failure feedbacks
                    // below carry an empty GUID instead.
                    sendAcknowledgement(new FlutterFeedback(messageGuid, FlutterStatus.SUCCESS, null, inboundSms.getTrackingId()));
                } else {
                    log.info(LF.format("Will not process the sms received with tracking code: {} as the received tenant does not have sms service enabled.", TenantContext.getTenantId(), SERVICE),
                            inboundSms.getTrackingId());
                    // Inbox is not active, so the sms is not saved; acknowledge it as a failure.
                    sendAcknowledgement(new FlutterFeedback("", FlutterStatus.FAILURE, "Sms Service is not active for the tenant.", inboundSms.getTrackingId()));
                }
            } else {
                // Reached when no SMS configuration exists for the current tenant; the sender
                // still gets a failure feedback so the message is answered.
                log.error(LF.format("Sms-service is not configured for the tenant, so acknowledging the failure for sms with tracking code: {}.", TenantContext.getTenantId(),
                        SERVICE), inboundSms.getTrackingId());
                sendAcknowledgement(new FlutterFeedback("", FlutterStatus.FAILURE, "Sms Service is not configured for the tenant", inboundSms.getTrackingId()));
            }
        } catch (Exception e) {
            log.error(LF.format("{} while handling sms with tracking code: {}", TenantContext.getTenantId(), SERVICE), e, inboundSms.getTrackingId());
            e.printStackTrace();
            sendAcknowledgement(new FlutterFeedback("", FlutterStatus.FAILURE, e.toString(), inboundSms.getTrackingId()));
        }
    }

    /**
     * Publishes one feedback record to the inbound feedback topic; both callbacks only log, so a
     * failed publish is not retried or reported to the caller.
     */
    private void sendAcknowledgement(final FlutterFeedback flutterFeedback) {
        mpsPublisher.publishClient(FlutterFeedback.class, flutterFeedback, getInboundFeedbackTopic(), TenantContext.getTenantId(), "Flutter Manager",
                new AbstractMpsPublisher.Handler() {

                    @Override
                    public void onSuccess(final String messageId) {
                        log.info(LF.format("Inbound sms feedback is published for sms with tracking code:{}", TenantContext.getTenantId()), flutterFeedback.getAckId());
                    }

                    @Override
                    public void onFailure(final Throwable t) {
                        log.info(LF.format(" Error in publishing inbound sms feedback for sms with tracking code:{}", TenantContext.getTenantId()), flutterFeedback.getAckId(), t);
                    }
                });

    }

    /**
     * Prefixes the feedback topic with the environment profile in the same way getOutboundTopic
     * does, leaving an already prefixed name unchanged.
     */
    private String getInboundFeedbackTopic() {
        return imsEnv.getSmsInboundfeedbackTopic().startsWith(MpsEnvironments.profile() + "-") ? imsEnv.getSmsInboundfeedbackTopic()
                : MpsEnvironments.profile() + "-" + imsEnv.getSmsInboundfeedbackTopic();
    }

    /**
     * Applies a delivery status for an earlier outbound SMS and forwards it, together with its
     * thread GUID, to the socket clients of the matching meditabId.
     */
    @Override
    public void handleOutboundSmsStatus(MpsOutboundStatus mpsOutboundStatus) {
        try {
            SmsOutboundStatus smsOutboundStatus = new SmsOutboundStatus();
            // The copy happens before any lookup, so the socket payload carries the incoming
            // status fields plus the thread GUID set further down.
            BeanUtils.copyProperties(mpsOutboundStatus, smsOutboundStatus);
            // The tenant id comes from the status itself rather than from TenantContext, and this
            // method does not set TenantContext.
            String meditabId = meditabIdsMap.get(mpsOutboundStatus.getTenantId());
            if (!StringUtils.isEmpty(meditabId)) {
                // The tracker is updated first; the thread GUID lookup that follows uses the
                // message GUID the status refers to.
                messageTrackerRepo.updateSmsTracker(mpsOutboundStatus);
                String threadGUID = messageTrackerRepo.getThreadGUID(mpsOutboundStatus.getGuid());
                smsOutboundStatus.setThreadGuid(threadGUID);
                log.info(LF.format("Sending the status to socket client.", TenantContext.getTenantId(), SERVICE));
                sendEventToSocketClients(meditabId, "ims/outboundStatus", smsOutboundStatus);
            } else {
                // An unknown tenant id is only logged; no database write or socket event happens.
                log.error(LF.format("Could not find active Tenant for outbound sms status with GUID: {}", mpsOutboundStatus.getTenantId(), SERVICE), mpsOutboundStatus.getGuid());
            }
        } catch (Exception e) {
            log.error(LF.format("Could not update the sms status: {}, for sms with guid: {}, Error is: {}", mpsOutboundStatus.getTenantId(), SERVICE),
                    mpsOutboundStatus.getStatus(), mpsOutboundStatus.getGuid(), e.getMessage());
        }
    }

    /**
     * Marks one inbound message as read for the caller's tenant and broadcasts the same event to
     * that tenant's socket clients; failures come back in the ack instead of being thrown.
     */
    @Override
    public MpsAck handleInboundMessageReadEvent(SmsEvent inboundSmsRead) {

        MpsAck ack = new MpsAck();
        try {
            // The GUID goes into the ack first, so every error ack still names the message it
            // concerns.
            ack.setGuid(inboundSmsRead.getGuid());

            // The same tenant resolution and TenantContext setup as the outbound path must run
            // before the repository call.
            if (!tenantIdMap.containsKey(inboundSmsRead.getMeditabId())) {
                log.error(LF.format("While processing the read status, No active Tenant found for the meditabId: {}", null, SERVICE), inboundSmsRead.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + inboundSmsRead.getMeditabId());
            }
            TenantContext.setTenantId(tenantIdMap.get(inboundSmsRead.getMeditabId()));
            if (StringUtils.isEmpty(inboundSmsRead.getGuid())) {
                log.error(LF.format("Received empty GUID for sms read status.", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Received empty GUID");
            }
            int result = -1;
            // A database error becomes a fixed SmsException message, so the ack never shows the
            // underlying error text.
            try {
                result = messageTrackerRepo.updateReadStatus(inboundSmsRead);
            } catch (Exception e) {
                throw new SmsException("Could not update sms read status in db.");
            }
            // A count below one means no row matched the GUID; the socket event is sent only after
            // at least one row changed.
            if (result < 1) {
                throw new SmsException("Could not update the read status for GUID: " + inboundSmsRead.getGuid() + ", Possible reason could be message not found with provided GUID");
            }

            sendEventToSocketClients(inboundSmsRead.getMeditabId(), "ims/isMessageRead", inboundSmsRead);
        } catch (SmsException e) {
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing  sms read event: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Sets the thread's completed flag and broadcasts the event, using the same tenant check,
     * empty-GUID check and ack handling as the read handler.
     */
    @Override
    public MpsAck handleMarkAsCompletedEvent(SmsEvent completedSmsEvent) {
        MpsAck ack = new MpsAck();
        try {
            ack.setGuid(completedSmsEvent.getGuid());
            if (!tenantIdMap.containsKey(completedSmsEvent.getMeditabId())) {
                log.error(LF.format("While processing the mark as completed event, No active Tenant found for the meditabId: {}", null, SERVICE), completedSmsEvent.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + completedSmsEvent.getMeditabId());
            }
            TenantContext.setTenantId(tenantIdMap.get(completedSmsEvent.getMeditabId()));
            if (StringUtils.isEmpty(completedSmsEvent.getGuid())) {
                log.error(LF.format("Received empty GUID for completed status event.", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Received empty GUID");
            }
            int result = -1;
            try {
                // updateFlags is given the column name, which is the only difference between the
                // completed, archived and pinned handlers.
                result = messageThreadRepo.updateFlags(completedSmsEvent, "is_completed");
            } catch (Exception e) {
                throw new SmsException("Could not update in db.");
            }
            // Zero updated rows means no thread matched the GUID, and the event is not broadcast.
            if (result < 1) {
                throw new SmsException("Could not update the read status for GUID: " + completedSmsEvent.getGuid() + ", Possible reason could be message not found with provided GUID");
            }

            sendEventToSocketClients(completedSmsEvent.getMeditabId(), "ims/isThreadCompleted", completedSmsEvent);
        } catch (SmsException e) {
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing mark as completed event: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Sets the thread's archived flag through the shared updateFlags path and broadcasts
     * ims/isThreadArchived only when a row changed.
     */
    @Override
    public MpsAck handleMarkAsArchivedEvent(SmsEvent archivedSmsEvent) {
        MpsAck ack = new MpsAck();
        try {
            ack.setGuid(archivedSmsEvent.getGuid());
            if (!tenantIdMap.containsKey(archivedSmsEvent.getMeditabId())) {
                log.error(LF.format("While processing the mark as archived event, No active Tenant found for the meditabId: {}", null, SERVICE), archivedSmsEvent.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + archivedSmsEvent.getMeditabId());
            }
            TenantContext.setTenantId(tenantIdMap.get(archivedSmsEvent.getMeditabId()));
            if (StringUtils.isEmpty(archivedSmsEvent.getGuid())) {
                log.error(LF.format("Received empty GUID for archived event.", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Received empty GUID");
            }
            int result = -1;
            try {
                // The "is_archived" column name selects which flag the shared update writes.
                result = messageThreadRepo.updateFlags(archivedSmsEvent, "is_archived");
            } catch (Exception e) {
                throw new SmsException("Could not update in db.");
            }
            if (result < 1) {
                throw new SmsException("Could not update the archived status for GUID: " + archivedSmsEvent.getGuid() + ", Possible reason could be message not found with provided GUID");
            }

            sendEventToSocketClients(archivedSmsEvent.getMeditabId(), "ims/isThreadArchived", archivedSmsEvent);
        } catch (SmsException e) {
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing mark as archived event: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Records a thread assignment and enriches the event with the values the repository returns
     * before broadcasting it, so clients receive the assignment time, both employee names and the
     * new message GUID.
     */
    @Override
    public MpsAck handleAssignedEvent(ThreadAssignedEvent threadAssignedEvent) {
        MpsAck ack = new MpsAck();
        try {
            // The thread GUID, not a message GUID, identifies this event in the ack.
            ack.setGuid(threadAssignedEvent.getThreadGuid());
            if (!tenantIdMap.containsKey(threadAssignedEvent.getMeditabId())) {
                log.error(LF.format("While processing the isAssigned event, No active Tenant found for the meditabId: {}", null, SERVICE), threadAssignedEvent.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + threadAssignedEvent.getMeditabId());
            }
            TenantContext.setTenantId(tenantIdMap.get(threadAssignedEvent.getMeditabId()));
            if (StringUtils.isEmpty(threadAssignedEvent.getThreadGuid())) {
                log.error(LF.format("Received empty thread GUID for isAssigned event.", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Received empty thread GUID");
            }
            Map<String, Object> result = new HashMap<String, Object>();
            try {
                result = messageThreadRepo.updateThreadAssigned(threadAssignedEvent);
            } catch (Exception e) {
                throw new SmsException("Could not update in db.");
            }
            // A null or empty result counts as a thread that was not found, even when the update
            // raised no exception.
            if (Objects.isNull(result) || result.isEmpty()) {
                throw new SmsException("Could not get the thread assigned details for threadGuid: " + threadAssignedEvent.getThreadGuid()
                        + ", Possible reason could be message not found with provided threadGuid");
            }
            threadAssignedEvent.setAssignedDateTime((Date) result.get("assigned_datetime"));
            // String.valueOf turns a missing value into the text "null", so a missing name reaches
            // clients as that text rather than as null.
            threadAssignedEvent.setAssignedFromEmpName(String.valueOf(result.get("assign_from_emp_name")));
            threadAssignedEvent.setAssignedToEmpName(String.valueOf(result.get("assign_to_emp_name")));
            threadAssignedEvent.setMessageGuid(String.valueOf(result.get("new_msg_GUID")));
            sendEventToSocketClients(threadAssignedEvent.getMeditabId(), "ims/isThreadAssigned", threadAssignedEvent);
        } catch (SmsException e) {
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing assigned event: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Marks a thread as read and, when option is 1, also tries to mark all of its messages as
     * read; the option sent back to clients tells them whether that second step worked.
     */
    @Override
    public MpsAck handleThreadReadEvent(ThreadReadEvent threadReadEvent) {
        MpsAck ack = new MpsAck();
        try {
            ack.setGuid(threadReadEvent.getGuid());
            if (!tenantIdMap.containsKey(threadReadEvent.getMeditabId())) {
                log.error(LF.format("While processing the thread read event, No active Tenant found for the meditabId: {}", null, SERVICE), threadReadEvent.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + threadReadEvent.getMeditabId());
            }
            TenantContext.setTenantId(tenantIdMap.get(threadReadEvent.getMeditabId()));
            if (StringUtils.isEmpty(threadReadEvent.getGuid())) {
                log.error(LF.format("Received empty GUID for thread read event.", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Received empty GUID");
            }
            int result = -1;
            try {
                // The thread update result is saved here but checked only after the optional
                // message update, so the messages may be updated even when this update later
                // counts as failed.
                result = messageThreadRepo.updateReadStatusOfThread(threadReadEvent);
            } catch (Exception e) {
                throw new SmsException("Could not update in db.");
            }
            // A failure in the per-message update is logged and does not fail the event; it only
            // changes the option that is broadcast.
            if (threadReadEvent.getOption() == 1) {
                int readAllResult = -1;
                try {
                    readAllResult = messageTrackerRepo.updateReadStatusOfThreadMessages(threadReadEvent);
                } catch (Exception e) {
                    log.error(LF.format("Could not update all messages as read of thread with GUID: {}", TenantContext.getTenantId(), SERVICE), threadReadEvent.getGuid());
                }
                // readAllResult stays at -1 only when the update threw, and resetting option to 0
                // tells clients the messages were not all marked read.
                if (readAllResult < 0) {
                    threadReadEvent.setOption(0);
                }
            }
            // Exactly one updated row is required here, so both zero and several rows make the
            // event fail, unlike the other handlers, which only require at least one.
            if (result != 1) {
                throw new SmsException("Could not update the thread read status for GUID: " + threadReadEvent.getGuid() + ", Possible reason could be message not found with provided GUID");
            }

            sendEventToSocketClients(threadReadEvent.getMeditabId(), "ims/isThreadRead", threadReadEvent);
        } catch (SmsException e) {
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing thread read event: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Sets the thread's pinned flag through the shared updateFlags path and broadcasts
     * ims/isThreadPinned, with the same checks and ack handling as the completed and archived
     * handlers.
     */
    @Override
    public MpsAck handlePinnedOrUnpinnedEvent(SmsEvent pinUnpinSmsEvent) {
        MpsAck ack = new MpsAck();
        try {
            ack.setGuid(pinUnpinSmsEvent.getGuid());
            if (!tenantIdMap.containsKey(pinUnpinSmsEvent.getMeditabId())) {
                log.error(LF.format("While processing the mark as pinned event, No active Tenant found for the meditabId: {}", null, SERVICE), pinUnpinSmsEvent.getMeditabId());
                throw new SmsException("No active Tenant found for the meditabId: " + pinUnpinSmsEvent.getMeditabId());
            }
            TenantContext.setTenantId(tenantIdMap.get(pinUnpinSmsEvent.getMeditabId()));
            if (StringUtils.isEmpty(pinUnpinSmsEvent.getGuid())) {
                log.error(LF.format("Received empty GUID for mark as pinned event.", TenantContext.getTenantId(), SERVICE));
                throw new SmsException("Received empty GUID");
            }
            int result = -1;
            try {
                // The "is_pinned" column name selects the flag; the event's own fields decide what
                // value updateFlags writes.
                result = messageThreadRepo.updateFlags(pinUnpinSmsEvent, "is_pinned");
            } catch (Exception e) {
                throw new SmsException("Could not update in db.");
            }
            if (result < 1) {
                throw new SmsException("Could not update the isPinned status for GUID: " + pinUnpinSmsEvent.getGuid() + ", Possible reason could be message not found with provided GUID");
            }

            sendEventToSocketClients(pinUnpinSmsEvent.getMeditabId(), "ims/isThreadPinned", pinUnpinSmsEvent);
        } catch (SmsException e) {
            ack.setError(true);
            ack.setErrorMessage(e.getMessage());
        } catch (Exception e) {
            log.error(LF.format("Error while processing mark as pinned event: {}", TenantContext.getTenantId(), SERVICE), e.getMessage());
            ack.setError(true);
            ack.setErrorMessage("Error while processing.");
        }
        return ack;
    }

    /**
     * Sends one named event to every socket client registered for the meditabId; with no entry, or
     * an empty set, nothing is sent and nothing is logged.
     */
    @Override
    public void sendEventToSocketClients(String meditabId, String eventName, Object payload) {
        // The session tracker's map is keyed by meditabId, which is why every caller passes a
        // meditabId and not a tenant id.
        Set<SocketIOClient> clients = sessionTracker.getConnectedClients().get(meditabId);
        if (!CollectionUtils.isNullOrEmpty(clients)) {
            clients.forEach(c -> {
                // Null entries in the client set are skipped with an error log, and the remaining
                // clients still receive the event.
                if (Objects.nonNull(c)) {
                    c.sendEvent(eventName, payload);
                }
                else {
                    log.error(LF.format("Client: {} is not connected with socket server", TenantContext.getTenantId(), SERVICE), meditabId);
                }
            });
        }
    }
}
