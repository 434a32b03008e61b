package com.bravefen.client.ims.sms.repo;

import com.bravefen.client.ims.sms.bo.SmsEvent;
import com.bravefen.client.ims.sms.bo.ThreadAssignedEvent;
import com.bravefen.client.ims.sms.bo.ThreadReadEvent;

import java.util.Map;

/**
 * The SMS threads of the tenant's database.
 */
public interface MessageThreadRepo {

    Map<String, Object> getDetailsByGuid(String threadGuid);

    /**
     * Sets one flag column of the thread (is_completed, is_archived or is_pinned) to the event's status.
     */
    int updateFlags(SmsEvent smsEvent, String column);

    /**
     * Assigns the thread; answers assigned_datetime, assign_from_emp_name, assign_to_emp_name and new_msg_GUID (the
     * note added to the thread), or nothing when there is no such thread.
     */
    Map<String, Object> updateThreadAssigned(ThreadAssignedEvent threadAssignedEvent);

    int updateReadStatusOfThread(ThreadReadEvent threadReadEvent);
}
