package com.bravefen.client.ims.core.router;

import com.bravefen.bo.ims.ImsMessage;
import com.bravefen.constants.ImsServices;
import com.bravefen.core.exceptions.ImsException;

/**
 * Hands a message to the resolver of its service.
 */
public interface ImsMessageRouter {

	void routeMessage(ImsMessage message, ImsServices routerKey) throws ImsException;
}
