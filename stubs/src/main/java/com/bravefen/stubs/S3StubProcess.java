package com.bravefen.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the S3 stand-in ({@link S3Stub}) in a JVM of its own on a free port, with the classpath that the stubs build
 * lists in target/s3-stand-in.classpath behind the jars of target/s3-stand-in/, and returns once it listens and has
 * written the AWS SDK's region file.
 */
public final class S3StubProcess {

    private S3StubProcess() {
    }

    public static Process start(String bucket, Path regionsFile) throws IOException, URISyntaxException {
        Path classes = Paths.get(S3StubProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        // The Gson that jclouds 2.5 needs comes before the program's newer one.
        String classpath = classes + File.pathSeparator + classes.getParent().resolve("s3-stand-in") + File.separator
                + "*" + File.pathSeparator + Files.readString(classes.getParent().resolve("s3-stand-in.classpath")).trim();
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                classpath, "com.bravefen.stubs.S3Stub", "0", bucket, regionsFile.toString()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        BufferedReader output =
                new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = output.readLine()) != null && !line.startsWith(S3Stub.LISTENING)) {
            System.out.println("[s3 stand-in] " + line);
        }
        if (line == null) {
            throw new IOException("The S3 stand-in ended before it listened");
        }
        Thread drain = new Thread(() -> output.lines().forEach(l -> System.out.println("[s3 stand-in] " + l)));
        drain.setDaemon(true);
        drain.start();
        return process;
    }
}
