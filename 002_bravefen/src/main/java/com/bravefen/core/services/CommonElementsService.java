package com.bravefen.core.services;

import org.slf4j.Logger;

/**
 * What every service hands to the shared flows: its logger.
 */
public interface CommonElementsService {

    Logger getLogger();
}
