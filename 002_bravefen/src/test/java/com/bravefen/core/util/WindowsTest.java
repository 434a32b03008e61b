/*
 * Runs the Windows command wrappers against commands that answer from plain files under
 * WINDOWS_STUB_STATE, written per test through the state helper. It checks results by return
 * values and by the files the commands leave: logs, installed markers, firewall rules and ACL
 * grants. The state folder is wiped before each test, so tests need no set order. The last test
 * covers calls that do nothing when not on Windows.
 */
package com.bravefen.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.bravefen.core.exceptions.InsufficientPrivilegesException;
import com.bravefen.core.exceptions.maintenance.InvalidServiceException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.SystemUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.util.FileSystemUtils;

/**
 * The Windows utilities against the command stand-ins of stubs/windows, which the build puts first on PATH; each
 * test sets up the state (services, processes, rules, registry) that the stand-ins answer from.
 */
class WindowsTest {

    /**
     * Null outside the Maven build, which makes every test skip, not fail.
     */
    static final String STATE_DIR = System.getenv("WINDOWS_STUB_STATE");

    @TempDir
    Path work;

    @BeforeEach
    void emptyState() throws IOException {
        // The assumption skips the test when the variable is absent; the state folder is then
        // deleted and recreated empty, so no earlier test's services or rules remain.
        assumeTrue(STATE_DIR != null, "run through Maven, which puts stubs/windows first on PATH");
        FileSystemUtils.deleteRecursively(Path.of(STATE_DIR));
        Files.createDirectories(Path.of(STATE_DIR));
    }

    @Test
    void controlsAndQueriesServices() throws IOException {
        // A service file holds the status on its first line and the command line on its second.
        state("services/ImsClient", "RUNNING\n\"C:\\Ims\\ims-client.exe\" //RS//ImsClient");
        state("services/Schedule", "RUNNING\nC:\\Windows\\system32\\svchost.exe -k netsvcs -p");

        assertTrue(Windows.checkServiceExist("ImsClient"));
        assertFalse(Windows.checkServiceExist("Missing"));
        // Quotes and arguments are cut off: a quoted path followed by //RS//ImsClient gives the
        // bare path, and an unquoted svchost.exe -k netsvcs -p gives the path ending in .exe.
        assertEquals("C:\\Ims\\ims-client.exe", Windows.getExePathForService("ImsClient"));
        assertEquals("C:\\Windows\\system32\\svchost.exe", Windows.getExePathForService("Schedule"));
        assertTrue(Windows.checkWindowsServiceRunning("ImsClient"));
        assertTrue(Windows.stopService("ImsClient"));
        assertFalse(Windows.checkWindowsServiceRunning("ImsClient"));
        // Stopping an already stopped service still reports true, while starting a running one
        // reports false.
        assertTrue(Windows.stopService("ImsClient"));
        assertTrue(Windows.startService("ImsClient"));
        assertFalse(Windows.startService("ImsClient"));
        assertThrows(InvalidServiceException.class, () -> Windows.stopService("Missing"));
        // While the access-denied file exists, the commands refuse, and the wrapper turns that
        // into InsufficientPrivilegesException.
        state("access-denied", "");
        assertThrows(InsufficientPrivilegesException.class, () -> Windows.stopService("ImsClient"));
    }

    @Test
    void findsThePidOfAPortAndKillsProcesses() throws Exception {
        // The port must equal the port of the local address: 80 gives 4, not 55 of 8080 or 99 of
        // the connection to a remote :80, and 9999 matches nothing, giving null.
        state("netstat", "TCP 0.0.0.0:8443 0.0.0.0:0 LISTENING 4321\nTCP 127.0.0.1:5432 0.0.0.0:0 LISTENING 77\n"
                + "TCP 0.0.0.0:8080 0.0.0.0:0 LISTENING 55\nTCP 10.0.0.5:50123 93.184.216.34:80 ESTABLISHED 99\n"
                + "TCP 0.0.0.0:80 0.0.0.0:0 LISTENING 4\n");
        state("processes/ims-client.exe", "4321");
        state("processes/db.exe", "77");

        assertEquals("4321", Windows.findPidByPort("8443"));
        assertNull(Windows.findPidByPort("9999"));
        assertEquals("4", Windows.findPidByPort("80"));
        assertTrue(Windows.killProcess("ims-client.exe"));
        // The first kill removes the process, so a second kill of the same name reports false.
        assertFalse(Windows.killProcess("ims-client.exe"));
        state("access-denied", "");
        assertThrows(InsufficientPrivilegesException.class, () -> Windows.killProcess("db.exe"));
    }

    @Test
    void runsInstallers() throws IOException {
        String msi = Files.writeString(work.resolve("ImsAgent.msi"), "msi").toString();

        // The log path is the folder plus install, then the product name and .txt; exit code 0
        // maps to the status "success.".
        assertEquals(Map.of("logPath", work + "/installImsAgent.txt", "exitCode", 0, "status", "success."),
                Windows.installMsis(msi, work.toString(), "ImsAgent"));
        assertTrue(Files.readString(work.resolve("installImsAgent.txt")).contains("Installation completed successfully."));
        assertEquals("success.", Windows.uninstallMsis(msi, work.toString(), "ImsAgent").get("status"));
        // After the first uninstall the product is gone, so a second uninstall reports "failure.".
        assertEquals("failure.", Windows.uninstallMsis(msi, work.toString(), "ImsAgent").get("status"));
        // installMsi and uninstallMsi answer only the log path; the installed/ImsAgent.msi marker
        // shows what the command did.
        assertEquals(work + "/installImsAgent.txt", Windows.installMsi(msi, work.toString(), "ImsAgent"));
        assertTrue(Files.exists(Path.of(STATE_DIR, "installed/ImsAgent.msi")));
        assertEquals(work + "/uninstallImsAgent.txt", Windows.uninstallMsi(msi, work.toString(), "ImsAgent"));
        assertFalse(Files.exists(Path.of(STATE_DIR, "installed/ImsAgent.msi")));
        // The log name drops .exe from the installer name: installvc_redist.x64.txt in the given
        // folder.
        Windows.handleMicrosoftVisualDependency("vc_redist.x64.exe", Windows.MICROSOFT_VISUAL_INSTALL, work.toString());
        assertTrue(Files.readString(work.resolve("installvc_redist.x64.txt")).contains("Exit code: 0x0"));
        Path programFiles = Files.createDirectories(work.resolve("Program Files/Ims"));
        // The relative path assumes the test runs from its module folder, beside stubs.
        Path redist = Files.copy(Path.of("../stubs/windows/vc_redist.x64.exe"), programFiles.resolve("vc_redist.x64.exe"));
        // Here the folder name holds a space, and the repair log is written as
        // repairvc_redist.x64.txt.
        Windows.handleMicrosoftVisualDependency(redist.toString(), Windows.MICROSOFT_VISUAL_REPAIR, programFiles.toString());
        assertTrue(Files.readString(programFiles.resolve("repairvc_redist.x64.txt")).contains("Action: repair"));
    }

    @Test
    void opensAFirewallPortOnce() throws IOException {
        assertFalse(Windows.checkFirewallRuleExists("IMS 8443", Windows.FIREWALL_RULE_STATUS_ENABLED, "in"));

        Windows.openPort("8443", "IMS 8443", "in");
        // The second call finds the enabled rule already there, so firewall-adds.log keeps one
        // line and the rule file one port.
        Windows.openPort("8443", "IMS 8443", "in");

        assertTrue(Windows.checkFirewallRuleExists("IMS 8443", Windows.FIREWALL_RULE_STATUS_ENABLED, "in"));
        assertEquals(List.of("8443"), Files.readAllLines(Path.of(STATE_DIR, "firewall/in/IMS 8443")));
        assertEquals(1, Files.readAllLines(Path.of(STATE_DIR, "firewall-adds.log")).size());
    }

    @Test
    void copiesFilesAndGrantsRights() throws IOException {
        Files.createDirectories(work.resolve("release/bin"));
        Files.writeString(work.resolve("release/bin/ims.jar"), "jar");

        // The whole tree is copied, subfolders included.
        assertTrue(Windows.copyFiles(work + "/release", work + "/install"));
        assertEquals("jar", Files.readString(work.resolve("install/bin/ims.jar")));
        // A missing source raises IOException whose message is "Cannot copy files due to: "
        // followed by the command's own output.
        assertEquals("Cannot copy files due to: File not found - nothing",
                assertThrows(IOException.class, () -> Windows.copyFiles(work + "/nothing", work + "/install")).getMessage());

        // Rights go to the file's parent folder: full control for NETWORK and NETWORK SERVICE,
        // read and execute for EVERYONE, each inherited by files and subfolders (OI)(CI) but not
        // applied to the folder itself (IO).
        Windows.provideRights("C:\\Ims\\logs\\ims.log");
        assertEquals(List.of("C:\\Ims\\logs NETWORK:(OI)(CI)(IO)(F)", "C:\\Ims\\logs NETWORK SERVICE:(OI)(CI)(IO)(F)",
                "C:\\Ims\\logs EVERYONE:(OI)(CI)(IO)(RX)"), Files.readAllLines(Path.of(STATE_DIR, "icacls.log")));
    }

    @Test
    void readsMachineNameRegistryValuesAndFileVersions() throws IOException {
        state("hostname", "PRACTICE-PC-01");
        // Each registry line is key|value|type|data.
        state("registry", "HKEY_LOCAL_MACHINE\\SOFTWARE\\Ims|InstallPath|REG_SZ|C:\\Program Files\\Ims\n");
        state("files", "C:\\Program Files\\Ims\\ims.exe|Version|2.4.1.0\n");

        assertEquals("PRACTICE-PC-01", Windows.getMachineName());
        // The query names the hive HKLM while the state holds HKEY_LOCAL_MACHINE, and the data
        // comes back unchanged; an unknown value name gives null.
        assertEquals("C:\\Program Files\\Ims", Windows.fetchExePathFromRegistry("HKLM\\SOFTWARE\\Ims", "InstallPath"));
        assertNull(Windows.fetchExePathFromRegistry("HKLM\\SOFTWARE\\Ims", "Missing"));
        // The path is passed with each backslash doubled, and the answer is trimmed, so
        // surrounding whitespace goes unchecked.
        assertEquals("2.4.1.0", Windows.fetchVersionFromExePath("C:\\\\Program Files\\\\Ims\\\\ims.exe", "Version").trim());
    }

    @Test
    void windowsOnlyCallsDoNothingElsewhere() throws IOException {
        // Runs only off Windows, where these calls must neither answer from the stubs nor change
        // anything.
        assumeFalse(SystemUtils.IS_OS_WINDOWS);
        state("netstat", "TCP 0.0.0.0:8443 0.0.0.0:0 LISTENING 4321\n");
        state("processes/ims-client.exe", "4321");

        assertEquals(Set.of(), Windows.getProcessIdsFromPort(8443));
        assertEquals(Set.of(), Windows.getProcessIdFromName("ims-client.exe"));
        Windows.killProcessesByPId(List.of("4321"));
        Windows.deleteRegistryValue("HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment", "JAVA_HOME");
        Windows.generateCSR("openssl", work + "/ims.key", work + "/ims.csr", "US", "NJ", "Edison", "Practice", "IT", "ims.practice.test");

        // The process file still exists and no key was written, showing that neither the kill nor
        // the CSR generation ran.
        assertTrue(Files.exists(Path.of(STATE_DIR, "processes/ims-client.exe")));
        assertFalse(Files.exists(work.resolve("ims.key")));
    }

    /**
     * Creates the parent folders first, so nested keys such as services/ImsClient can be written
     * into the empty state folder.
     */
    private static void state(String relativePath, String content) throws IOException {
        Path file = Path.of(STATE_DIR, relativePath);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }
}
