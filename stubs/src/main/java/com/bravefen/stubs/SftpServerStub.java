package com.bravefen.stubs;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.util.Collections;
import java.util.List;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

/**
 * Stand-in for the SFTP servers that the SFTP service of a tenant downloads from and uploads to: Apache MINA SSHD on
 * this machine, serving one folder over SFTP to one user, who logs in with a password, or with a key of an
 * authorized_keys file (the one kept in stubs/src/main/resources/sftp belongs to the private key in
 * pool-configuration.json).
 */
public class SftpServerStub {

    private final SshServer server;

    /** A null password or authorizedKeys leaves that login out. */
    public SftpServerStub(int port, Path root, String username, String password, URL authorizedKeys)
            throws IOException, GeneralSecurityException {
        server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(port);
        SimpleGeneratorHostKeyProvider hostKey = new SimpleGeneratorHostKeyProvider();
        hostKey.setAlgorithm(KeyUtils.RSA_ALGORITHM);
        server.setKeyPairProvider(hostKey);
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        if (password != null) {
            server.setPasswordAuthenticator((user, given, session) -> username.equals(user) && password.equals(given));
        }
        if (authorizedKeys != null) {
            List<PublicKey> keys = PublicKeyEntry.resolvePublicKeyEntries(null,
                    AuthorizedKeyEntry.readAuthorizedKeys(authorizedKeys), PublicKeyEntryResolver.FAILING);
            server.setPublickeyAuthenticator(
                    (user, key, session) -> username.equals(user) && KeyUtils.findMatchingKey(key, keys) != null);
        }
    }

    /** Arguments: port, folder, user, password ("-" for none) and, for key login, an authorized_keys file. */
    public static void main(String[] args) throws Exception {
        Path root = Files.createDirectories(Paths.get(args[1]).toAbsolutePath());
        SftpServerStub stub = new SftpServerStub(Integer.parseInt(args[0]), root, args[2],
                "-".equals(args[3]) ? null : args[3], args.length > 4 ? Paths.get(args[4]).toUri().toURL() : null);
        stub.start();
        System.out.println("SFTP stand-in listening on port " + stub.getPort() + ", serving " + root);
        // The SSH server's threads do not keep the JVM alive: wait until the process is ended.
        Thread.currentThread().join();
    }

    public void start() throws IOException {
        server.start();
    }

    public void stop() throws IOException {
        server.stop(true);
    }

    public int getPort() {
        return server.getPort();
    }
}
