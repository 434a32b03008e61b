package com.bravefen.bo.common.flutter;

import com.bravefen.constants.FlutterStatus;

/**
 * The feedback on a message of the flutter manager: the id under which it was taken (empty when it was not), the
 * outcome, the reason of a failure and the tracking id of the message.
 */
public class FlutterFeedback {

    private final String ackId;
    private final FlutterStatus status;
    private final String reason;
    private final String trackingId;

    public FlutterFeedback(final String ackId, final FlutterStatus status, final String reason,
            final String trackingId) {
        this.ackId = ackId;
        this.status = status;
        this.reason = reason;
        this.trackingId = trackingId;
    }

    public String getAckId() {
        return ackId;
    }

    public FlutterStatus getStatus() {
        return status;
    }

    public String getReason() {
        return reason;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
