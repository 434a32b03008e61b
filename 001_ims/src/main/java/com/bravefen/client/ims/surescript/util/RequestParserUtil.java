package com.bravefen.client.ims.surescript.util;

/**
 * Paths of the documents that the clinical messages carry.
 */
public final class RequestParserUtil {

	private RequestParserUtil() {
	}

	/**
	 * The folder of a document path under the tenant's route path, without Camel's "file:" prefix: "file:docs/" and
	 * "patients" give "docs/patients", "smb://server/share/" and "patients" give "smb://server/share/patients".
	 */
	public static String constructRootDirectory(final String routePath, final String documentPath) {
		final String root = routePath.replaceFirst("^file:(//)?", "");
		return root.isEmpty() || root.endsWith("/") ? root + documentPath : root + "/" + documentPath;
	}
}
