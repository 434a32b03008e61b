package com.bravefen.client.ims.sms.bo;

import java.util.Date;

import lombok.Getter;
import lombok.Setter;

/**
 * A thread assigned to an employee: the client sends the thread and the employee ids; the clients are told the
 * time, the employees' names and the guid of the note that the assignment added to the thread.
 */
@Getter
@Setter
public class ThreadAssignedEvent {

    private String meditabId;
    private String threadGuid;
    private Integer assignedTo;
    private Integer assignedBy;
    private Date assignedDateTime;
    private String assignedFromEmpName;
    private String assignedToEmpName;
    private String messageGuid;
}
