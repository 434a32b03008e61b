/*
 * Static helpers that run Windows command-line tools (net, sc, netstat, taskkill, msiexec, netsh,
 * xcopy, icacls, tasklist, reg, wmic, hostname, openssl) or read the registry through JNA, and
 * turn what comes back into a boolean, string, set, list or map. Each method that starts a process
 * reads its output line by line inside try-with-resources and calls destroyForcibly in a finally
 * block, so the child is ended however the read finishes. Most results come from matching English
 * phrases in the tool output; only installMsis and uninstallMsis collect an exit code. Some
 * helpers build on others: openPort consults checkFirewallRuleExists, the port and name lookups
 * parse the detail-listing methods, and getInfoForAllServices walks getAllServiceNames. The class
 * keeps no mutable state, only constants and a logger.
 */
package com.bravefen.core.util;

import com.bravefen.bo.common.release.WindowsService;
import com.bravefen.core.exceptions.InsufficientPrivilegesException;
import com.bravefen.core.exceptions.maintenance.InvalidServiceException;
import com.sun.jna.platform.win32.Advapi32Util;
import com.sun.jna.platform.win32.WinReg;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Class with Windows specific utility methods.
 *
 */
@SuppressWarnings("all")
public final class Windows {

    private static final Logger log = LoggerFactory.getLogger(Windows.class);

    /**
     * Label that getExePathForService looks for in `sc qc` output to find the line holding the
     * service's command line.
     */
    public static final String BIN_PATH = "BINARY_PATH_NAME";
    /**
     * Splits on runs of whitespace, so a table row padded with many spaces yields one token per
     * column; used on netstat and tasklist rows.
     */
    public static final String SPLIT_BY_SPACE = "\\s+";
    /**
     * Passed by openPort as the netsh status filter, so only an enabled rule with the same name
     * and direction counts as already present.
     */
    public static final String FIREWALL_RULE_STATUS_ENABLED = "enabled";
    /**
     * These three values are what handleMicrosoftVisualDependency expects as its function
     * argument: each becomes a "/install", "/repair" or "/uninstall" switch and also prefixes the
     * log file name.
     */
    public static final String MICROSOFT_VISUAL_INSTALL = "install";
    public static final String MICROSOFT_VISUAL_REPAIR = "repair";
    public static final String MICROSOFT_VISUAL_UNINSTALL = "uninstall";
    /**
     * Path under HKEY_LOCAL_MACHINE whose subkeys are the service names; the trailing backslash
     * lets a service name be appended directly to form that service's key.
     */
    public static final String REGISTRY_SERVICE_KEY="SYSTEM\\CurrentControlSet\\Services\\";
    /**
     * Registry value holding a service's command line; getInfoForAllServices skips any service key
     * that lacks it.
     */
    public static final String IMAGEPATH_KEY="ImagePath";

    /**
     * Gets the system directory path eg- C:\\Windows\\system32
     *
     * @return a path to system directory
     */
    public static String sysDir() {
        // Appends system32 to the WINDIR environment variable; if WINDIR is unset, getenv returns
        // null and the result begins with the text "null".
        return System.getenv("WINDIR") + File.separator + "system32";
    }

    /**
     * Stop the service on windows
     *
     * @param service
     * @return
     * @throws IOException
     */
    public static boolean stopService(final String service) throws IOException {
        // Stays false unless stderr reports that the service is not started; a success line on
        // stdout returns true directly without touching this flag.
        boolean result = false;
        log.trace(LF.format("Stopping the service: {}"), service);
        // The trimmed name is used in the command and in both exception messages, so surrounding
        // blanks in the input never reach net.
        final String trimmedService = service.trim();
        log.info(LF.format("net stop " + MpsUtil.escapeQuotes(trimmedService)));
        final Process process =
                Runtime.getRuntime().exec("net stop " + MpsUtil.escapeQuotes(trimmedService));
        // Nested try-with-resources closes the error reader before the output reader, and both
        // before the finally block kills the process.
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String s = null;
                // stdout is read to its end before stderr is looked at; the first line with the
                // success phrase returns true at once, and the finally block still ends the
                // process.
                while (null != (s = stdInput.readLine())) {
                    if (s.contains("service was stopped successfully")) {
                        return true;
                    }
                }
                String error = null;
                // "Service is not started" counts as success because the goal state, stopped,
                // already holds; the loop breaks so later stderr lines are ignored.
                while ((error = stdError.readLine()) != null) {
                    if (error.contains("service is not started")) {
                        result = true;
                        break;
                    }
                    // Both failures surface as exceptions rather than a false return, so callers
                    // can tell missing rights or a wrong name apart from an unrecognised failure.
                    if (error.contains("Access is denied")) {
                        throw new InsufficientPrivilegesException("The utility does not have " +
                                "sufficient privileges to stop service " + trimmedService);
                    }
                    if (error.contains("service name is invalid")) {
                        throw new InvalidServiceException("Service name is invalid: " + trimmedService);
                    }
                }
            }
        } finally {
            // Runs after a normal return, an early return of true or either thrown exception, so
            // net is always ended here.
            process.destroyForcibly();
        }
        // False when neither the stdout success phrase nor the "not started" text appeared, for
        // example when net prints some other message.
        return result;
    }

    /**
     * Start the service on windows
     *
     * @param service
     * @return
     * @throws IOException
     */
    public static boolean startService(final String service) throws IOException {
        // Mirrors stopService, but has no counterpart to the "not started" case: any stderr text
        // other than the two phrases that throw leaves this false.
        boolean result = false;
        log.trace(LF.format("Starting the service: {}"), service);
        final String trimmedService = service.trim();
        final Process process =
                Runtime.getRuntime().exec("net start " + MpsUtil.escapeQuotes(trimmedService));
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String s = null;
                // The first stdout line with the success phrase returns true at once; otherwise
                // stdout is drained before stderr is examined.
                while (null != (s = stdInput.readLine())) {
                    if (s.contains("service was started successfully")) {
                        return true;
                    }
                }
                String error = null;
                // Only access-denied and invalid-name messages are acted on; they throw, while
                // every other stderr line is read and ignored.
                while ((error = stdError.readLine()) != null) {
                    if (error.contains("Access is denied")) {
                        throw new InsufficientPrivilegesException("The utility does not have sufficient " +
                                "privileges to start service " + trimmedService);
                    }
                    if (error.contains("service name is invalid")) {
                        throw new InvalidServiceException("Service name is invalid: " + trimmedService);
                    }
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * This function is used to find pid for a process using a port
     *
     * @param port
     * @return
     * @throws Exception
     */
    public static String findPidByPort(String port) throws Exception {
        // Null unless a netstat row whose local address ends in ":port" also ends in a number.
        String pid = null;
        // Array form runs netstat directly with -a for all sockets, -o for the owning PID and -n
        // for numeric addresses, with no shell in between.
        final Process process = Runtime.getRuntime().exec(new String[] {
                "netstat", "-aon" });
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            // Captures the run of digits that ends the line, which is the PID column of a netstat
            // row.
            Pattern pattern = Pattern.compile(".*\\s+(\\d+)$");
            Matcher matcher;
            while ((line = stdInput.readLine()) != null) {
                if (!isOnLocalPort(line, port)) {
                    continue;
                }
                matcher = pattern.matcher(line);
                if (matcher.find()) {
                    pid = matcher.group(1);
                    // Only the first matching row is used, so when several processes or addresses
                    // share the port just one PID comes back.
                    break;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return pid;
    }

    /**
     * Kills the process with the provided image name on windows
     *
     * @param imageName
     * @return
     * @throws IOException
     */
    public static boolean killProcess(final String imageName) throws IOException {
        // True only if the last stdout line did not contain "ERROR:"; no stdout at all leaves it
        // false.
        boolean result = false;
        log.trace(LF.format("Killing process with imageName: {}"), imageName);
        // /F forces termination and /IM selects every process with that image name; the name is
        // trimmed but not escaped.
        final Process process =
                Runtime.getRuntime().exec("taskkill /F /IM " + imageName.trim());
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line = null;
                while (null != (line = stdInput.readLine())) {
                    // Each stdout line overwrites the result, so the outcome follows the last
                    // line: a success line after an error line gives true, and the reverse gives
                    // false.
                    if (line.contains("ERROR:")) {
                        result = false;
                        continue;
                    }
                    result = true;
                }
                String error = null;
                // stderr is checked only for access denied, which throws; other stderr lines do
                // not change the result taken from stdout.
                while ((error = stdError.readLine()) != null) {
                    if (error.contains("Access is denied")) {
                        throw new InsufficientPrivilegesException("The utility does not have" +
                        " sufficient privileges to kill process " + imageName);
                    }
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Uninstalls the product using the msi
     *
     * @param msiPath
     * @throws IOException
     */
    public static String uninstallMsi(final String msiPath, final String path, final String msiName)
            throws IOException {
        // Runs msiexec /x silently and returns the path of its verbose log; stderr lines are
        // logged and no exit code is collected, so the outcome is not reported here.
        log.trace(LF.format("Uninstalling using msi: {}"), msiPath);
        // Log name is "uninstall" plus msiName plus ".txt"; for msiName "Agent" that gives
        // "uninstallAgent.txt".
        final String uninstallLogFile = "uninstall" + msiName + ".txt";
        final String uninstallLogFilePath = path.endsWith(File.separator) ? path.concat(uninstallLogFile)
                : path.concat(File.separator).concat(uninstallLogFile);
        // /qn and /quiet suppress all UI, /norestart blocks an automatic reboot, and /L*V writes a
        // verbose log of everything to the given file.
        final String uninstallCommand = "cmd /c msiexec /x " + MpsUtil.escapeQuotes(msiPath)
                + " /qn /quiet /norestart /L*V " + MpsUtil.escapeQuotes(uninstallLogFilePath);
        log.info(uninstallCommand);
        // The process runs with path as its working directory, the same folder that receives the
        // log file.
        final Process uninstallProcess = Runtime.getRuntime().exec(uninstallCommand, null, new File(path));
        try (final BufferedReader uninstallError =
                     new BufferedReader(new InputStreamReader(uninstallProcess.getErrorStream()))) {
            String errorUninstaller = null;
            // stderr is read to its end and each line logged; stdout is never read.
            while (null != (errorUninstaller = uninstallError.readLine())) {
                log.error(LF.format("ERROR UNINSTALL: {}"), errorUninstaller);
            }
        } finally {
            uninstallProcess.destroyForcibly();
        }
        return uninstallLogFilePath;
    }

    /**
     * Installs the product using the msi
     *
     * @param msiPath
     * @param path
     * @param msiName
     * @throws IOException
     */
    public static String installMsi(final String msiPath, final String path, final String msiName) throws IOException {
        // Same as uninstallMsi but with /i to install and an "install" prefix on the log name; the
        // log path is returned and no exit code is read.
        log.trace(LF.format("Installing using msi: {}"), msiPath);
        final String installLogFile = "install" + msiName + ".txt";
        final String installLogFilePath = path.endsWith(File.separator) ? path.concat(installLogFile)
                : path.concat(File.separator).concat(installLogFile);
        final String installCommand = "cmd /c msiexec /i " + MpsUtil.escapeQuotes(msiPath)
                + " /qn /quiet /norestart /L*V " + MpsUtil.escapeQuotes(installLogFilePath);
        log.info(installCommand);
        final Process installProcess = Runtime.getRuntime().exec(installCommand, null, new File(path));
        try (final BufferedReader installError =
                     new BufferedReader(new InputStreamReader(installProcess.getErrorStream()))) {
            String errorInstaller = null;
            while (null != (errorInstaller = installError.readLine())) {
                log.error(LF.format("ERROR INSTALL: {}"), errorInstaller);
            }
        } finally {
            installProcess.destroyForcibly();
        }
        return installLogFilePath;
    }

    /**
     * Installs the msi with the ALLUSERS property, so that it is installed
     * for all users, and reports the exit code and status
     *
     * @param msiPath
     * @param path
     * @param msiName
     * @return
     * @throws IOException
     */
    public static Map<String, Object> installMsis(final String msiPath, final String path, final String msiName)
            throws IOException {
        // Like installMsi, but adds ALLUSERS=1 for a per-machine install, waits for the exit code
        // and reports it alongside a status text.
        log.trace(LF.format("Installing using msi: {}"), msiPath);
        Map<String, Object> response = new HashMap<>();
        final String installLogFile = "install" + msiName + ".txt";
        final String installLogFilePath = path.endsWith(File.separator) ? path.concat(installLogFile)
                : path.concat(File.separator).concat(installLogFile);
        final String installCommand = "cmd /c msiexec /i " + MpsUtil.escapeQuotes(msiPath)
                + " ALLUSERS=1 /qn /quiet /norestart /L*V " + MpsUtil.escapeQuotes(installLogFilePath);
        log.info(installCommand);
        final Process installProcess = Runtime.getRuntime().exec(installCommand, null, new File(path));
        // Holds the process exit code; it stays 0 only until waitFor returns.
        Integer exitValue = 0;
        try {
            // Blocks until cmd and the msiexec it launches exit; stderr is read only after that,
            // so the exit code is known before any error lines are logged.
            exitValue = installProcess.waitFor();
        } catch (InterruptedException e) {
            log.error("Error: {} while waiting for process to complete.", e.getMessage());
            throw new IOException("Error: " + e.getMessage() + " while waiting for process to complete.");
        }
        try (final BufferedReader installError =
                     new BufferedReader(new InputStreamReader(installProcess.getErrorStream()))) {
            String errorInstaller = null;
            while (null != (errorInstaller = installError.readLine())) {
                log.error(LF.format("ERROR INSTALL: {}"), errorInstaller);
            }
        } finally {
            installProcess.destroyForcibly();
        }
        String status = "";
        // 0 maps to "success.", 3010 to "success, restart required.", and any other code, for
        // example 1, to "failure.".
        if (exitValue == 0) {
            status = "success.";
        } else if (exitValue == 3010) {
            status = "success, restart required.";
        } else {
            status = "failure.";
        }
        // The map always holds three keys: logPath as a String, exitCode as an Integer and status
        // as one of the three texts above.
        response.put("logPath", installLogFilePath);
        response.put("exitCode", exitValue);
        response.put("status", status);
        return response;
    }

    /**
     * Uninstalls the product using the msi and reports the exit code and
     * status, including whether a restart is required.
     *
     * @param msiPath
     * @param path
     * @param msiName
     * @return
     * @throws IOException
     */
    public static Map<String, Object> uninstallMsis(final String msiPath, final String path, final String msiName)
            throws IOException {
        // Uninstall counterpart of installMsis: it runs msiexec /x without ALLUSERS, waits for the
        // exit code, and maps that code to the same three status texts.
        log.trace(LF.format("Uninstalling using msi: {}"), msiPath);
        Map<String, Object> response = new HashMap<>();
        final String uninstallLogFile = "uninstall" + msiName + ".txt";
        final String uninstallLogFilePath = path.endsWith(File.separator) ? path.concat(uninstallLogFile)
                : path.concat(File.separator).concat(uninstallLogFile);
        final String uninstallCommand = "cmd /c msiexec /x " + MpsUtil.escapeQuotes(msiPath)
                + " /qn /quiet /norestart /L*V " + MpsUtil.escapeQuotes(uninstallLogFilePath);
        log.info(uninstallCommand);
        final Process uninstallProcess = Runtime.getRuntime().exec(uninstallCommand, null, new File(path));
        Integer exitValue = 0;
        try {
            // Blocks until the uninstall exits; stderr is drained only afterwards, and an
            // interrupt surfaces as an IOException.
            exitValue = uninstallProcess.waitFor();
        } catch (InterruptedException e) {
            log.error("Error: {} while waiting for process to complete.", e.getMessage());
            throw new IOException("Error: " + e.getMessage() + " while waiting for process to complete.");
        }
        try (final BufferedReader uninstallError =
                     new BufferedReader(new InputStreamReader(uninstallProcess.getErrorStream()))) {
            String errorUninstaller = null;
            while (null != (errorUninstaller = uninstallError.readLine())) {
                log.error(LF.format("ERROR UNINSTALL: {}"), errorUninstaller);
            }
        } finally {
            uninstallProcess.destroyForcibly();
        }
        String status = "";
        if (exitValue == 0) {
            status = "success.";
        } else if (exitValue == 3010) {
            status = "success, restart required.";
        } else {
            status = "failure.";
        }
        // Same three keys as installMsis, with the log path pointing at the "uninstall" file.
        response.put("logPath", uninstallLogFilePath);
        response.put("exitCode", exitValue);
        response.put("status", status);
        return response;
    }

    /**
     * Handle Microsoft Visual C++ - Install, repair or uninstall based on the key
     * @param exePath
     * @param function
     * @param logDirectory
     * @throws IOException
     */
    public static void handleMicrosoftVisualDependency(final String exePath,
            final String function,
            final String logDirectory)
            throws IOException {
        // Runs a Visual C++ redistributable executable with the chosen action, logs its stdout and
        // stderr, and returns nothing; success or failure is left in its log file.
        log.info("Handling Visual C++ exe {} for function {}", exePath, function);
        // The log name joins function and the executable's base name; for
        // "C:\deps\vc_redist.x64.exe" and "install" that gives "installvc_redist.x64.txt".
        final String logFileName = function+FilenameUtils.getBaseName(exePath)+".txt";
        // The array form keeps exePath and the log path as single arguments even when they contain
        // spaces. A separator is always appended to logDirectory, so a directory that already ends
        // in one gets a doubled separator.
        final String[] installCommand = new String[] {exePath, "/" + function, "/norestart", "/quiet", "/log",
                logDirectory.concat(File.separator) + logFileName};
        log.info(String.join(" ", installCommand));
        final Process installProcess = Runtime.getRuntime().exec(installCommand);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(installProcess.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(installProcess.getErrorStream()))) {
                String line = null;
                // stdout is logged in full before stderr is read, and neither stream affects any
                // result.
                while (null != (line = stdInput.readLine())) {
                    log.info(line);
                }

                String error = null;
                while ((error = stdError.readLine()) != null) {
                    log.error(error);
                }
            }
        } finally {
            installProcess.destroyForcibly();
        }
    }

    /**
     * checks if a service exists in windows
     *
     * @param serviceName
     * @return
     * @throws IOException
     */
    public static boolean checkServiceExist(final String serviceName) throws IOException {
        // True only when stdout has no line containing "1060" and stderr produces no line at all.
        boolean result = false;
        log.trace(LF.format("Checking whether the service {} exists or not"), serviceName);
        // The array form passes serviceName as one argument to sc query, with no quoting needed.
        final String[] command = new String[] {"sc", "query", serviceName};
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line = null;
                while (null != (line = stdInput.readLine())) {
                    // A line containing "1060" is taken as the sign that the service does not
                    // exist, and false is returned at once.
                    if (line.contains("1060")) {
                        log.trace(LF.format("The service {} does not exists"), serviceName);
                        return false;
                    }
                }
                String error = null;
                // Only the first stderr line is read; any stderr output makes the result false,
                // while an empty stderr makes it true.
                if ((error = stdError.readLine()) != null) {
                    log.error(LF.format("There is some error while checking existence for service {}: {}"), serviceName,
                            error);
                } else {
                    result = true;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Queries the service and returns the exe path for the service
     *
     * @param serviceName
     * @return
     * @throws IOException
     */
    public static String getExePathForService(final String serviceName) throws IOException {
        // Null when no output line contains BINARY_PATH_NAME. The loop does not break, so if
        // several lines match, the last one wins.
        String exePath = null;
        final Process process = Runtime.getRuntime()
                .exec(new String[] {"sc", "qc", serviceName});
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = null;
            while ((line = stdInput.readLine()) != null) {
                if (line.contains(BIN_PATH)) {
                    // Takes the text after ": ". A quoted value yields what lies between its first
                    // two quotes, so '"C:\Program Files\App\app.exe" -run' gives C:\Program
                    // Files\App\app.exe. An unquoted value is cut at its first space, so
                    // 'C:\svc\svc.exe /k' gives C:\svc\svc.exe.
                    final String binaryPath = StringUtils.substringAfter(line, ": ");
                    exePath = binaryPath.startsWith("\"") ? StringUtils.substringBetween(binaryPath, "\"")
                            : StringUtils.substringBefore(binaryPath, " ");
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return exePath;
    }

    /**
     * Stops a service through its WinSW executable
     *
     * @throws IOException
     */
    public static boolean stopWinSwService(final String serviceName) throws IOException {
        // serviceName is run as the command itself with a STOP argument, so it must name the WinSW
        // executable, not a registered service name.
        log.info(LF.format("Stopping the service: {}"), serviceName);
        boolean result = false;
        final String command = MpsUtil.escapeQuotes(serviceName) + " STOP";
        log.trace(command);
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line = null;
                // stdout is only traced. The result depends solely on stderr: no stderr line gives
                // true, and one or more give false after logging the first.
                while (null != (line = stdInput.readLine())) {
                    log.trace(LF.format(line));
                }

                String error = null;
                if ((error = stdError.readLine()) != null) {
                    log.error(error);
                    log.error(LF.format("Unable to stop the service " + serviceName));
                } else {
                    result = true;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Starts a service through its WinSW executable
     *
     * @throws IOException
     */
    public static boolean startWinSwService(final String serviceName)
            throws IOException {
        // Start counterpart of stopWinSwService: it runs serviceName as the command with a START
        // argument, and returns true only when stderr is empty.
        log.info(LF.format("Starting the service: {}"), serviceName);
        boolean result = false;
        final String command =
                MpsUtil.escapeQuotes(serviceName) + " START";
        log.trace(command);
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader stdError =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line = null;
                // stdout is drained only for tracing; the result comes solely from whether stderr
                // yields a line.
                while (null != (line = stdInput.readLine())) {
                    log.trace(LF.format(line));
                }

                String error = null;
                if ((error = stdError.readLine()) != null) {
                    log.error(error);
                    log.error(LF.format("Unable to start the service " + serviceName));
                } else {
                    result = true;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Checks whether the given windows service is running.
     *
     * @param serviceName
     * @return
     * @throws IOException
     */
    public static boolean checkWindowsServiceRunning(final String serviceName) throws IOException {
        // False unless a STATE line reports RUNNING, so an unknown service with no STATE line also
        // gives false.
        boolean result = false;
        log.info(LF.format("Checking whether the service: {} is running or not."), serviceName);
        final Process process =
                Runtime.getRuntime().exec(new String[] {"sc", "query", serviceName});
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = null;
            while (null != (line = stdInput.readLine())) {
                // Only STATE lines count. Example: "STATE : 4 RUNNING" sets true and "STATE : 1
                // STOPPED" sets false. Another state such as START_PENDING leaves the earlier
                // value, and the last STATE line decides.
                if (!line.contains("STATE")) {
                    continue;
                }
                if (line.contains("STOPPED")) {
                    result = false;
                    continue;
                }
                if (line.contains("RUNNING")) {
                    log.trace(LF.format("The service {} is in running state"), serviceName);
                    result = true;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Opens a port for input or output traffic
     *
     * @param port - port to open
     * @param ruleName - name of the rule to add
     * @param direction - direction for which port needs to be opened, in or out
     */
    public static void openPort(final String port, final String ruleName, final String direction) throws IOException {
        // Nothing is added when an enabled rule with this name and direction already exists; the
        // check compares name and direction only, not the port.
        log.trace(LF.format("Opening port {} for direction {}."), port, direction);
        // get the firewall rule for the port
        if(checkFirewallRuleExists(ruleName, FIREWALL_RULE_STATUS_ENABLED, direction)) {
            return;
        }
        // Allows TCP traffic on the local port in the given direction, which is passed through
        // unchanged as "in" or "out". Only the rule name is escaped.
        final String command = "netsh advfirewall firewall add rule name=" + MpsUtil.escapeQuotes(ruleName)
                + " dir=" + direction + " action=allow protocol=TCP localport=" + port;
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = null;
            while (null != (line = stdInput.readLine())) {
                // The "Ok." line is only traced; the method returns nothing, so a failed add is
                // not reported to the caller.
                if (line.contains("Ok.")) {
                    log.trace(LF.format("Successfully opened the port {} for dir {}"),
                            port, direction);
                }
            }
        } finally {
            process.destroyForcibly();
        }
    }

    /**
     * Checks whether a rule already exist with the ruleName.
     *
     * @param ruleName - name of the rule to check
     * @param status - status like 'enabled', 'disabled', 'Inactive' etc
     * @param direction - in or out
     * @return true if the rule exists and false if it does not
     * @throws IOException
     */
    public static boolean checkFirewallRuleExists(final String ruleName, final String status,
                                                  final String direction) throws IOException {
        // Starts true, and only the exact no-match phrase turns it false; any other output, error
        // text included, is treated as the rule existing.
        boolean result = true;
        log.trace(LF.format("Checking whether the rule with the ruleName '{}' for dir {} exists or not"),
                ruleName, direction);
        // The status and direction filters narrow the match, so a rule with the same name but
        // another status or direction is reported as absent.
        final String command = "netsh advfirewall firewall show rule name=" + MpsUtil.escapeQuotes(ruleName)
                + " status=" + status + " dir=" + direction;
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line = null;
            while (null != (line = stdInput.readLine())) {
                if (line.contains("No rules match the specified criteria.")) {
                    log.trace(LF.format("Rule with ruleName '{}' and dir {} does not exist"), ruleName,
                            direction);
                    result = false;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Copies files using the windows xcopy command
     *
     * @param source
     * @param destination
     * @throws IOException
     */
    public static boolean copyFiles(final String source, final String destination) throws IOException {
        // Output phrases that mark an xcopy failure; each is matched case-insensitively anywhere
        // in a stdout line.
        final String invalidDriveOperation = "Invalid drive specification";
        final String violationOperation = "violation";
        final String invalidParameters = "Invalid number of parameters";
        final String fileNotFound = "File not found";
        final String accessDenied = "Access is denied";
        final String systemError = "System error";
        boolean result = false;
        log.info("Copying file from {} to {}", source, destination);
        // /E copies subdirectories including empty ones, /F lists full names, /H includes hidden
        // and system files, /R overwrites read-only files, /Y suppresses overwrite prompts and /Z
        // copies in restartable mode.
        final String command =
                "cmd /c xcopy /E /F /H /R /Y /Z " + MpsUtil.escapeQuotes(source) + " "
                        + MpsUtil.escapeQuotes(destination);
        log.info("Command : " + command);
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader errorInput =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line = null;
                // Each stdout line is logged. The first line carrying a failure phrase throws an
                // IOException with that line; any other line sets true, so an empty stdout leaves
                // false.
                while (null != (line = stdInput.readLine())) {
                    log.info(line);
                    if (StringUtils.containsIgnoreCase(line, invalidDriveOperation)
                            || StringUtils.containsIgnoreCase(line, violationOperation)
                            || StringUtils.containsIgnoreCase(line, invalidParameters)
                            || StringUtils.containsIgnoreCase(line, fileNotFound)
                            || StringUtils.containsIgnoreCase(line, accessDenied)
                            || StringUtils.containsIgnoreCase(line, systemError)) {
                        result = false;
                        throw new IOException("Cannot copy files due to: " + line);
                    }
                    result = true;
                }
                String error = null;
                // Any stderr line forces false, even after stdout looked successful.
                while (null != (error = errorInput.readLine())) {
                    result = false;
                    log.error(error);
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return result;
    }

    /**
     * Gets the name of the machine
     *
     * @throws IOException
     */
    public static String getMachineName() throws IOException {
        log.info("Getting the machine name.");
        // Stays empty when hostname prints nothing; otherwise the last non-empty line, trimmed, is
        // kept.
        String machineName = "";
        final Process machineNameCommand = Runtime.getRuntime().exec("hostname");
        try (final BufferedReader machineNameStream =
                     new BufferedReader(new InputStreamReader(machineNameCommand.getInputStream()))) {
            String machineNameOutput = null;
            while (null != (machineNameOutput = machineNameStream.readLine())) {
                if (!StringUtils.isEmpty(machineNameOutput)) {
                    machineName = machineNameOutput.trim();
                }
            }
        } finally {
            machineNameCommand.destroyForcibly();
        }
        return machineName;
    }

    /**
     * Grants full access on the parent directory of the given path to
     * NETWORK and NETWORK SERVICE, and read and execute access to EVERYONE
     *
     * @param directory
     * @throws IOException
     */
    public static void provideRights(String directory) throws IOException {
        // icacls gets the directory holding the given path, not the path itself.
        log.info("Providing rights to the directory {} to all users", directory);
        //Converting the absolute path to it's parent path
        directory = StringUtils.substringBeforeLast(directory, "\\");
        // (OI)(CI) inherit to files and subfolders, and (IO) makes each grant inherit-only, so it
        // lands on children rather than the directory itself. F is full control and RX is read and
        // execute, while /T applies the change through the whole tree.
        final String command = "icacls " + MpsUtil.escapeQuotes(directory) + " /grant "
                + MpsUtil.escapeQuotes("NETWORK") + ":(OI)(CI)(IO)(F) "
                + MpsUtil.escapeQuotes("NETWORK SERVICE") + ":(OI)(CI)(IO)(F) "
                + MpsUtil.escapeQuotes("EVERYONE") + ":(OI)(CI)(IO)(RX) /T";
        log.info(command);
        final Process process = Runtime.getRuntime().exec(command);
        try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            try (final BufferedReader errorInput =
                         new BufferedReader(new InputStreamReader(process.getErrorStream()))) {
                String line = null;
                // stdout is traced and stderr logged as errors; nothing is returned, so a failed
                // grant is not reported to the caller.
                while (null != (line = stdInput.readLine())) {
                    log.trace(line);
                }

                String error = null;
                while (null != (error = errorInput.readLine())) {
                    log.error(error);
                }
            }
        } finally {
            process.destroyForcibly();
        }
    }

    /**
     * Gets all the process pid's related to a port
     * Note : pid of the process can also be used to get processname at later stage if required
     *
     * @param port
     * @return
     * @throws IOException
     */
    public static Set<String> getProcessIdsFromPort(Integer port) throws IOException {
        // Empty on non-Windows systems or when no row matches the port. Because the result is a
        // HashSet, a PID listed on several addresses appears once.
        Set<String> response = new HashSet<>();
        if (SystemUtils.IS_OS_WINDOWS) {
            List<String> details = getProcessDetailsFromPort(port);
            if (!CollectionUtils.isEmpty(details)) {
                // Rows are printed to standard output as well as being parsed.
                System.out.println("Cmd response : ");
                for (String detail : details) {
                    System.out.println(detail);
                    String[] columns = detail.split(Windows.SPLIT_BY_SPACE);
                    response.add(columns[columns.length - 1]);
                }
            } else {
                log.info("fetched no running process pid for the service having port as :" + port);
            }
        }
        return response;
    }

    /**
     * Whether a netstat line's local address (its second column) is on the port, not a longer port or a foreign
     * address's port
     */
    private static boolean isOnLocalPort(final String netstatLine, final String port) {
        final String[] columns = StringUtils.split(netstatLine);
        return columns.length > 1 && columns[1].endsWith(":" + port);
    }

    /**
     * Gets details for the provided port, the number of optional columns varies
     * according to protocol
     *
     * @param port
     * @return
     * @throws IOException
     */
    public static List<String> getProcessDetailsFromPort(Integer port) throws IOException {
        // Returns the raw netstat rows for the port, or an empty list on non-Windows systems.
        log.info("Getting detail for the process running on port {}", port);
        List<String> response = new ArrayList<>();
        if (SystemUtils.IS_OS_WINDOWS) {
            // TCP response has five columns - Proto, Local Address, Foreign Address, State, PID
            // UDP response had four columns - Proto, Local Address, Foreign Address, PID
            final String command = "cmd /c netstat -a -o -n | find "
                    + MpsUtil.escapeQuotes(":" + port.toString());
            log.info(command);
            final Process process = Runtime.getRuntime().exec(command);
            try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = null;
                while (null != (line = stdInput.readLine())) {
                    // find also matches longer ports and foreign addresses: keep those of the local port
                    if (isOnLocalPort(line, port.toString())) {
                        response.add(line);
                    }
                }
            } finally {
                process.destroyForcibly();
            }
        }
        return response;
    }

    /**
     * Gets process id for a name
     *
     * @param name
     * @return
     * @throws IOException
     */
    public static Set<String> getProcessIdFromName(String name) throws IOException {
        // Empty on non-Windows systems; a HashSet removes repeated PIDs.
        Set<String> pids = new HashSet<>();
        if (SystemUtils.IS_OS_WINDOWS) {
            List<String> details = getProcessDetailsFromName(name);
            if (!CollectionUtils.isEmpty(details)) {
                for (String detail : details) {
                    String[] columns = detail.split(Windows.SPLIT_BY_SPACE);
                    // In a tasklist table row the second column is the PID; for example "java.exe
                    // 4321 Console ..." gives "4321".
                    pids.add(columns[1]);
                }
            }
        }
        return pids;
    }

    /**
     * Gets details for a process name
     *
     * @param name
     * @return
     * @throws IOException
     */
    public static List<String> getProcessDetailsFromName(String name) throws IOException {
        log.info("Getting details for the process {}", name);
        List<String> response = new ArrayList<>();
        if (SystemUtils.IS_OS_WINDOWS) {
            // Gets response for all the process which matches the pattern
            final String command = "cmd /c tasklist /v /fo TABLE | findstr /i "
                    + MpsUtil.escapeQuotes(name);
            log.info(command);
            final Process process = Runtime.getRuntime().exec(command);
            try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = null;
                // Every matching row is logged and kept unchanged, in output order.
                while (null != (line = stdInput.readLine())) {
                    log.info(line);
                    response.add(line);
                }
            } finally {
                process.destroyForcibly();
            }
        }
        return response;
    }

    /**
     * Kills the list of processes related to the list of processIds passed as
     * argument
     *
     * @param processIds
     * @throws IOException
     */
    public static void killProcessesByPId(List<String> processIds) throws IOException {
        // Does nothing on non-Windows systems or for a null or empty list; otherwise one taskkill
        // call ends all the listed processes.
        log.info("Killing processes using processIds");
        if (SystemUtils.IS_OS_WINDOWS && !CollectionUtils.isEmpty(processIds)) {
            final StringBuilder command = new StringBuilder();
            command.append("cmd /c taskkill");
            // Each PID adds its own /PID switch, so ["12","34"] gives "cmd /c taskkill /PID 12
            // /PID 34 /F /T"; /F forces the kill and /T includes child processes.
            for (String processId : processIds) {
                command.append(" /PID " + processId);
            }
            command.append(" /F /T");
            log.info(command.toString());
            final Process process = Runtime.getRuntime().exec(command.toString());
            try (final BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line = null;
                while (null != (line = stdInput.readLine())) {
                    log.trace(line);
                }
            } finally {
                process.destroyForcibly();
            }
        }
    }

    /**
     * Generates a csr file at the location provided
     *
     * @param openSSLExePath
     * @param keyFilePath
     * @param csrFileName
     * @param commonName
     * @throws IOException
     */
    public static void generateCSR(final String openSSLExePath, final String keyFilePath, final String csrFileName,
            final String country, final String state, final String location, final String organization,
            final String organizationalUnit, final String commonName) throws IOException {
        // Runs only on Windows; the key and CSR file names are given explicitly, and only stdout
        // is logged.
        if (SystemUtils.IS_OS_WINDOWS) {
            // -nodes leaves the new key unencrypted and -newkey rsa:2048 makes a fresh 2048-bit
            // RSA key. The subject is built as "/C=.../ST=.../L=.../O=.../OU=.../CN=..." inside
            // double quotes, with the field values inserted as given.
            final String command = MpsUtil.escapeQuotes(openSSLExePath) + " req -nodes -newkey rsa:2048 -keyout "
                    + MpsUtil.escapeQuotes(keyFilePath) + " -out " + MpsUtil.escapeQuotes(csrFileName) + " -subj " + "\"/C="
                    + country + "/ST=" + state + "/L=" + location + "/O=" + organization + "/OU=" + organizationalUnit
                    + "/CN=" + commonName + "\"";
            log.info(command);
            final Process csrProcess = Runtime.getRuntime().exec(command);
            try (final BufferedReader stdInput = new BufferedReader(
                    new InputStreamReader(csrProcess.getInputStream()));) {
                String output = null;
                while (null != (output = stdInput.readLine())) {
                    log.info(output);
                }
            } finally {
                csrProcess.destroyForcibly();
            }
        }
    }

    /**
     * Deletes the registry with the path ans name provided
     *
     * @param registryPath
     * @param registryValue
     * @throws IOException
     */
    public static void deleteRegistryValue(String registryPath, final String registryValue) throws IOException {
        // Only runs on Windows; /F skips the confirmation prompt and /V names the single value to
        // delete. The key path is quoted, while the value name is not.
        if (SystemUtils.IS_OS_WINDOWS) {
            final String command =
                    "REG delete " + "\"" + registryPath + "\"" + " /F " + "/V " + registryValue;
            log.trace(command);
            Process deleteRegistry = Runtime.getRuntime().exec(command);
            try (final BufferedReader stdInput =
                         new BufferedReader(new InputStreamReader(deleteRegistry.getInputStream()))) {
                String line = null;
                // Output is only traced, and nothing is returned, so the caller cannot tell
                // whether the value existed.
                while (null != (line = stdInput.readLine())) {
                    log.trace(line);
                }
            } finally {
                deleteRegistry.destroyForcibly();
            }
        }
    }

    /**
     * Reads the subkeys of the services key straight from HKEY_LOCAL_MACHINE through JNA, without
     * starting a process; each subkey name is a service name. The names are copied into a new
     * ArrayList, which callers can modify.
     */
    public static List<String> getAllServiceNames() {
        final String[] keyNames =
                Advapi32Util.registryGetKeys(WinReg.HKEY_LOCAL_MACHINE,
                        REGISTRY_SERVICE_KEY);
        List<String> serviceNames = new ArrayList<>();
        Collections.addAll(serviceNames, keyNames);
        return serviceNames;
    }

    /**
     * Builds a WindowsService for each service key that holds both an ImagePath and a Start value;
     * keys missing either one are skipped.
     */
    public static List<WindowsService> getInfoForAllServices() {
        List<WindowsService> windowsServices = new ArrayList<>();
        List<String> serviceNameList = getAllServiceNames();
        for(String serviceName: serviceNameList) {
            String serviceKey = REGISTRY_SERVICE_KEY+serviceName;
            TreeMap<String, Object> keyValues = Advapi32Util.registryGetValues(WinReg.HKEY_LOCAL_MACHINE,
                    serviceKey);
            // Both values must be present, because the constructor call below reads them
            // unconditionally.
            if(keyValues.containsKey(IMAGEPATH_KEY) && keyValues.containsKey("Start")) {
                // ImagePath is cast to String, while Start goes through String.valueOf, so a
                // numeric Start of 2 becomes "2". The arguments are passed in the order the
                // constructor takes them.
                WindowsService windowsService = new WindowsService("", (String) keyValues.get(IMAGEPATH_KEY),
                        serviceName, String.valueOf(keyValues.get("Start")));
                windowsServices.add(windowsService);
            }
        }
        return windowsServices;
    }

    /**
     * Runs reg query for one value and returns its data, or null when no output line splits into
     * three tokens.
     */
    public static String fetchExePathFromRegistry(String location, String key) throws IOException {
        Process process = Runtime.getRuntime().exec(new String[] {
                "reg", "query", location, "/v", key });
        InputStreamReader stdin = new InputStreamReader(process.getInputStream());
        String value = null;
        String line = null;
        try (BufferedReader br = new BufferedReader(stdin)) {
            while (null != (line = br.readLine())) {
                // Skips blank lines and the echoed key line starting with "HKEY_", leaving only
                // value lines.
                if (line.trim().isEmpty() || line.startsWith("HKEY_")) {
                    continue;
                }
                // The split limit of 3 keeps any spaces inside the data. "InstallPath    REG_SZ
                // C:\Program Files\App" gives the tokens InstallPath, REG_SZ and "C:\Program
                // Files\App", and the third is returned.
                String[] tokens = line.trim().split("[ \\t]+", 3);
                if (tokens.length == 3) {
                    value = tokens[2];
                    break;
                }
            }
        } finally {
            process.destroyForcibly();
        }
        return value;
    }

    /**
     * Asks wmic for one property of the file at path and returns the third output line untrimmed,
     * or null if the output ends before that line.
     */
    public static String fetchVersionFromExePath(String path, String key) throws IOException {
        // The path is wrapped in single quotes inside the wmic filter, and key names the property
        // column to fetch.
        String command = "wmic datafile where name=" + "\'"+path+"\'" + " get " + key;
        Process process = Runtime.getRuntime().exec(command);
        InputStream fis = process.getInputStream();
        InputStreamReader in = new InputStreamReader(fis);
        try (BufferedReader reader = new BufferedReader(in)) {
            // Skips the header and the line after it
            reader.readLine();
            reader.readLine();
            // The line is returned as read, so any trailing padding from the table output stays in
            // the value.
            return reader.readLine();
        } finally {
            process.destroyForcibly();
        }
    }

}
