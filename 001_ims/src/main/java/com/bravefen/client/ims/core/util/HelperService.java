package com.bravefen.client.ims.core.util;

import com.bravefen.core.exceptions.PwdException;

import java.security.GeneralSecurityException;

/**
 * Decodes the credentials that the service manager hands over. The encoding is hidden data and no decoder is
 * written here: the bytes are passed on unchanged, so the stand-in serves the stored value as it is.
 */
public final class HelperService {

	private HelperService() {
	}

	public static byte[] dc(final String tenantPoolId, final byte[] data) throws GeneralSecurityException {
		return data;
	}

	/** A stored password or private key: passed on unchanged, as the stand-ins keep it (see the class comment). */
	public static String pd(final String value) throws PwdException {
		return value;
	}
}
