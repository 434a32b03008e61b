package com.bravefen.stubs;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.slf4j.LoggerFactory;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.Logger;

/**
 * Stand-in for Amazon S3, where the EngagedMD signed documents wait: s3proxy (Maven Central) with jclouds' transient
 * in-memory blob store, served over HTTPS on 127.0.0.1 with the self-signed key of s3/keystore.p12 (password
 * "stand-in"). It takes the access key and secret key that pool-configuration.json hands the tenants for ENGAGED_MD
 * (Cril passes those stored values on unchanged). Its libraries clash with the program's, so it runs in a JVM of its
 * own, on the classpath listed in stubs/target/s3-stand-in.classpath (see {@link S3StubProcess}).
 * <p>
 * The AWS SDK v1 finds it through its own endpoint setting: the stand-in writes the SDK's region file (region
 * {@value #REGION}, S3 at this stand-in), which the system property
 * {@code com.amazonaws.regions.RegionUtils.fileOverride} names; the SDK's {@code com.amazonaws.sdk.disableCertChecking}
 * lets it take the self-signed key.
 */
public class S3Stub {

    public static final String REGION = "local-1";
    public static final String ACCESS_KEY = "engagedmd-access-key";
    public static final String SECRET_KEY = "engagedmd-secret-key";
    /** The line that tells that the stand-in listens; its port follows. */
    public static final String LISTENING = "S3 stand-in listening on port ";

    private final BlobStoreContext context;
    private final S3Proxy proxy;

    public S3Stub(int port) {
        context = ContextBuilder.newBuilder("transient").build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore())
                .secureEndpoint(URI.create("https://127.0.0.1:" + port))
                .keyStore(S3Stub.class.getResource("/s3/keystore.p12").toString(), "stand-in")
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
    }

    /**
     * Arguments: port (0 for a free one), bucket, the region file to write, then objects to put in the bucket as
     * key=local-file.
     */
    public static void main(String[] args) throws Exception {
        ((Logger) LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)).setLevel(Level.WARN);
        S3Stub stub = new S3Stub(Integer.parseInt(args[0]));
        stub.start();
        BlobStore blobStore = stub.context.getBlobStore();
        blobStore.createContainerInLocation(null, args[1]);
        for (int i = 3; i < args.length; i++) {
            String[] object = args[i].split("=", 2);
            blobStore.putBlob(args[1], blobStore.blobBuilder(object[0])
                    .payload(Files.readAllBytes(Paths.get(object[1]))).build());
        }
        Path regions = Paths.get(args[2]).toAbsolutePath();
        Files.write(regions, ("<XML><Regions><Region><Name>" + REGION + "</Name><Endpoint><ServiceName>s3</ServiceName>"
                + "<Http>false</Http><Https>true</Https><Hostname>127.0.0.1:" + stub.proxy.getSecurePort()
                + "</Hostname></Endpoint></Region></Regions></XML>").getBytes(StandardCharsets.UTF_8));
        System.out.println(LISTENING + stub.proxy.getSecurePort() + " (https, bucket " + args[1]
                + "); the program takes it with -Dcom.amazonaws.regions.RegionUtils.fileOverride=" + regions
                + " -Dcom.amazonaws.sdk.disableCertChecking=true");
    }

    private void start() throws Exception {
        proxy.start();
        while (!"STARTED".equals(proxy.getState())) {
            Thread.sleep(10);
        }
    }
}
