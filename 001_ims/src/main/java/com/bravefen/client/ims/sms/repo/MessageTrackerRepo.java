package com.bravefen.client.ims.sms.repo;

import com.bravefen.bo.common.flutter.MpsInboundSms;
import com.bravefen.bo.common.flutter.MpsOutboundStatus;
import com.bravefen.client.ims.sms.bo.ImsChatSms;
import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;

import java.util.Map;

/**
 * The SMS messages of the tenant's database. A saved SMS answers its guid (ls_GUID), its thread's guid
 * (ls_thread_GUID), whether the SMS opened that thread (lb_new_thread_created) and whether the thread is completed
 * (lb_thread_completed).
 */
public interface MessageTrackerRepo {

    Map<String, Object> saveOutboundNewSmsToImsDb(ImsChatSms imsChatSms);

    Map<String, Object> saveInboundSms(MpsInboundSms inboundSms);

    void updateSmsTracker(MpsOutboundStatus mpsOutboundStatus);

    String getThreadGUID(String guid);

    int updateReadStatus(SmsEvent smsEvent);

    int updateReadStatusOfThreadMessages(ThreadReadEvent threadReadEvent);
}
