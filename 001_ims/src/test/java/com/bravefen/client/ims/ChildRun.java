/*
 * Launches a main class in a separate JVM that uses this JVM's own java executable and classpath,
 * and sends its standard output and error into one temporary log file. It returns the exit code
 * and the whole log once the process ends, or once it is killed after 180 seconds.
 */
package com.bravefen.client.ims;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts the program in a child JVM with the test classpath, as a user starts it, and waits for it to end.
 */
public final class ChildRun {

	public final int exitCode;
	public final String output;

	private ChildRun(final int exitCode, final String output) {
		this.exitCode = exitCode;
		this.output = output;
	}

	public static ChildRun run(final Map<String, String> env, final String mainClass, final String... args)
			throws Exception {
		final Path log = Files.createTempFile("ims-run", ".log");
		final List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), mainClass));
		command.addAll(List.of(args));
		final ProcessBuilder builder = new ProcessBuilder(command).redirectErrorStream(true)
				.redirectOutput(log.toFile()).directory(new File(System.getProperty("java.io.tmpdir")));
		// The inherited product key is dropped first, so the child sees only the key passed in
		// env, or none at all when env has none.
		builder.environment().remove("MPS_PRODUCT_KEY");
		builder.environment().putAll(env);
		final Process process = builder.start();
		if (!process.waitFor(180, TimeUnit.SECONDS)) {
			process.destroyForcibly();
		}
		return new ChildRun(process.exitValue(), Files.readString(log));
	}
}
