package com.bravefen.core.resolver;

import com.bravefen.core.bo.MpsMessage;

/**
 * Does the task that a message asks of one service.
 */
public interface TaskResolver {

    MpsMessage resolve(MpsMessage message);
}
