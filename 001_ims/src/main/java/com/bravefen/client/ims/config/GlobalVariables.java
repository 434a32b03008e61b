package com.bravefen.client.ims.config;

/**
 * State that the whole client shares for one run.
 */
public final class GlobalVariables {

	/** Set while an application update is under way; cleared at every start. */
	public static boolean applicationUpdateInProgress;

	/** The directory that the client runs in, where a run leaves the files that the next start reads. */
	public static String currentDirectory = System.getProperty("user.dir");

	private GlobalVariables() {
	}
}
