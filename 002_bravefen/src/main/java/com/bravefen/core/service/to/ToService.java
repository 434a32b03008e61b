/*
 * Holds the access tokens of third parties, loaded once into a Properties map when the bean is
 * built and then looked up by the name of an enum constant.
 */
package com.bravefen.core.service.to;

import com.bravefen.constants.ThirdParty;
import com.bravefen.core.util.LF;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Access tokens of the third parties, read from token.properties in the working directory (one key per
 * {@link ThirdParty} name).
 */
@Service
public class ToService {

    private static final Logger log = LoggerFactory.getLogger(ToService.class);

    private final Properties tokens = new Properties();

    public ToService() {
        try (InputStream in = new FileInputStream(System.getProperty("user.dir") + "/token.properties")) {
            tokens.load(in);
        } catch (IOException e) {
            // A missing or unreadable file only logs a warning; the map stays empty and every
            // lookup then returns null.
            log.warn(LF.format("Unable to read token.properties: {}"), e.getMessage());
        }
    }

    public String getStringTo(final ThirdParty thirdParty) {
        // The key must match the constant's name() exactly; a key that is absent returns null.
        return tokens.getProperty(thirdParty.name());
    }
}
