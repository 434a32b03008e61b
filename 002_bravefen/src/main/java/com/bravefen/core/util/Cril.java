package com.bravefen.core.util;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * Decodes credential values that the cloud hands over. The encoding is hidden data and no decoder is written here:
 * the value is passed on unchanged, so the stand-ins serve the same stored values.
 */
public final class Cril {

    private Cril() {
    }

    public static String d(final String value) throws InvalidKeyException, NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidAlgorithmParameterException, IllegalBlockSizeException, BadPaddingException {
        return value;
    }
}
