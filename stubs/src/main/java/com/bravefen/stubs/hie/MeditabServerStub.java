package com.bravefen.stubs.hie;

import com.bravefen.stubs.hie.meditabserver.ErrorType;
import com.bravefen.stubs.hie.meditabserver.ExtendedStatus;
import com.bravefen.stubs.hie.meditabserver.InMessage;
import com.bravefen.stubs.hie.meditabserver.MeditabServer;
import com.bravefen.stubs.hie.meditabserver.OutMessage;
import com.bravefen.stubs.hie.meditabserver.OutMessageStatus;
import com.bravefen.stubs.hie.meditabserver.Prescriber;
import com.bravefen.stubs.hie.meditabserver.SendToOutBox;
import com.bravefen.stubs.hie.meditabserver.SendToOutBoxResponse;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.jws.WebService;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.startup.Tomcat;
import org.apache.cxf.bus.extension.ExtensionManagerBus;
import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.transport.servlet.CXFNonSpringServlet;

/**
 * Stand-in for the vendor's clinical-messaging SOAP server of the HIE jobs and its directory service: a CXF endpoint
 * implementing hie/MeditabServer.wsdl at http://localhost:PORT/hie/MeditabServer (WSDL at ...?wsdl) in an embedded
 * Tomcat, serving from the files of a folder:
 * <ul>
 * <li>{@code directory.txt}: the prescriber directory, records separated by {@code $$$$$}, fields by '|' (spi, npi,
 * dea, prefix, first, middle and last name, suffix, clinic, address, city, state, zip, phone, fax, direct address,
 * active until as yyyy-MM-dd HH:mm:ss). getProviderList writes the records of the asked SPIs to
 * {@code files/directory-N.txt} and answers that name, which GET /hie/files/directory-N.txt serves (an empty answer
 * when none is there, a fault when there is no directory.txt); searchPrescriber answers the records of a direct
 * address.</li>
 * <li>{@code inbox/<direct address>/<TranID>.xml}: clinical messages (N2N XML) waiting for an address.
 * queryInBoxMessages answers them Base64-encoded with their RelatesToMessageID; markInBoxMessageAsRead moves them
 * to the address's {@code read/} folder.</li>
 * <li>{@code outbox/<MeditabTranID>.xml}: the decoded messages that sendToOutBox and sendToOutBoxWithVerify are
 * sent.</li>
 * <li>{@code outbox-status/<TranID>.properties}: statuses of sent messages (FromID, MeditabTranID, MessageStatus,
 * StatusCode, MessageID, ErrorNote as plain XML). queryOutBoxMessageStatus answers those of the asked FromIDs, or one
 * status with TranID -1 when there is none; markOutBoxMessageStatusAsRead moves them to {@code outbox-status/read/}.</li>
 * </ul>
 */
public class MeditabServerStub {

	private static final Pattern RELATES_TO = Pattern.compile("RelatesToMessageID>([^<]*)<");

	private final int port;
	private final Path folder;
	private final AtomicInteger downloads = new AtomicInteger();
	private Tomcat tomcat;

	public MeditabServerStub(final int port, final Path folder) {
		this.port = port;
		this.folder = folder;
	}

	/** Arguments: the port (default 8090) and the folder (default hie-data). */
	public static void main(final String[] args) throws Exception {
		final MeditabServerStub stub = new MeditabServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8090,
				Paths.get(args.length > 1 ? args[1] : "hie-data"));
		stub.start();
		System.out.println("HIE SOAP stand-in at http://localhost:" + stub.getPort() + "/hie/MeditabServer?wsdl, files in "
				+ stub.getFolder().toAbsolutePath());
	}

	public void start() throws IOException, LifecycleException {
		tomcat = new Tomcat();
		tomcat.setBaseDir(Files.createTempDirectory("hie-stand-in").toString());
		tomcat.setHostname("localhost");
		tomcat.setPort(port);
		tomcat.getConnector().setProperty("address", "localhost");
		final Context context = tomcat.addContext("", null);
		final ExtensionManagerBus bus = new ExtensionManagerBus();
		bus.initialize();
		final CXFNonSpringServlet cxf = new CXFNonSpringServlet();
		cxf.setBus(bus);
		Tomcat.addServlet(context, "cxf", cxf).setLoadOnStartup(1);
		context.addServletMappingDecoded("/hie/*", "cxf");
		Tomcat.addServlet(context, "files", new FileServlet());
		context.addServletMappingDecoded("/hie/files/*", "files");
		tomcat.start();
		new EndpointImpl(bus, new Server()).publish("/MeditabServer");
	}

	public void stop() throws LifecycleException {
		tomcat.stop();
		tomcat.destroy();
	}

	public int getPort() {
		return tomcat.getConnector().getLocalPort();
	}

	public Path getFolder() {
		return folder;
	}

	/** The implementation of the port type. */
	@WebService(serviceName = "MeditabServer", portName = "MeditabServerSOAP", targetNamespace = "urn:meditabserver",
			endpointInterface = "com.bravefen.stubs.hie.meditabserver.MeditabServer",
			wsdlLocation = "classpath:hie/MeditabServer.wsdl")
	public class Server implements MeditabServer {

		@Override
		public String getProviderList(final String meditabId, final String spi) {
			if (!Files.exists(folder.resolve("directory.txt"))) {
				throw new IllegalStateException("The directory is not available.");
			}
			final Set<String> spis = Arrays.stream(spi.split(",")).map(String::trim).collect(Collectors.toSet());
			final List<String> records = directory().stream().filter(fields -> spis.contains(fields[0]))
					.map(fields -> String.join("|", fields)).collect(Collectors.toList());
			if (records.isEmpty()) {
				return "";
			}
			final String name = "directory-" + downloads.incrementAndGet() + ".txt";
			write(folder.resolve("files").resolve(name), "$$$$$" + String.join("$$$$$", records));
			return "files/" + name;
		}

		@Override
		public List<Prescriber> searchPrescriber(final String criteria1, final String criteria2, final String criteria3,
				final String criteria4, final String criteria5, final String criteria6, final String criteria7,
				final String criteria8, final String criteria9, final String criteria10, final String criteria11,
				final String criteria12, final String criteria13, final String criteria14, final String directAddress,
				final String criteria16) {
			final List<Prescriber> prescribers = directory().stream().filter(fields -> fields[15].equals(directAddress))
					.map(MeditabServerStub::prescriber).collect(Collectors.toList());
			if (prescribers.isEmpty()) {
				final Prescriber notFound = new Prescriber();
				notFound.setError(error("-1"));
				prescribers.add(notFound);
			}
			return prescribers;
		}

		@Override
		public List<InMessage> queryInBoxMessages(final String directAddress, final String criteria2,
				final String criteria3, final String criteria4, final String criteria5, final String criteria6,
				final String criteria7, final String criteria8, final String isRead, final String criteria10,
				final String criteria11, final String criteria12, final String criteria13, final String criteria14,
				final String criteria15, final String criteria16, final String criteria17) {
			final Path box = folder.resolve("inbox").resolve(directAddress);
			final List<InMessage> messages = new ArrayList<>();
			for (final Path file : xmlFiles("Y".equals(isRead) ? box.resolve("read") : box)) {
				final String xml = read(file);
				final InMessage message = new InMessage();
				message.setTranID(baseName(file));
				message.setEDIMessage(Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8)));
				final Matcher relatesTo = RELATES_TO.matcher(xml);
				message.setRelatedMessageID(relatesTo.find() ? relatesTo.group(1).trim() : null);
				messages.add(message);
			}
			return messages;
		}

		@Override
		public String markInBoxMessageAsRead(final String tranID, final String missingTranID, final String meditabId,
				final String localIP, final String macAddress, final String domain, final String machineName,
				final String engineName, final String dbName) {
			for (final String id : new String[] { tranID, missingTranID }) {
				if (id != null) {
					try (Stream<Path> files = Files.walk(folder.resolve("inbox"), 2)) {
						files.filter(file -> file.getFileName().toString().equals(id + ".xml")).findFirst()
								.ifPresent(file -> moveToRead(file));
					} catch (final IOException e) {
						throw new UncheckedIOException(e);
					}
				}
			}
			return "1";
		}

		@Override
		public SendToOutBoxResponse sendToOutBox(final SendToOutBox parameters) {
			parameters.getIn().forEach(MeditabServerStub.this::toOutbox);
			final SendToOutBoxResponse response = new SendToOutBoxResponse();
			response.setOut("1");
			return response;
		}

		@Override
		public ExtendedStatus sendToOutBoxWithVerify(final List<OutMessage> in) {
			in.forEach(MeditabServerStub.this::toOutbox);
			final ExtendedStatus status = new ExtendedStatus();
			status.setSucceeded(in.stream().map(OutMessage::getMeditabTranID).collect(Collectors.joining(",")));
			return status;
		}

		@Override
		public List<OutMessageStatus> queryOutBoxMessageStatus(final String meditabId, final String fromIDs) {
			final Set<String> from = Arrays.stream(fromIDs.split(",")).map(String::trim).collect(Collectors.toSet());
			final List<OutMessageStatus> statuses = new ArrayList<>();
			for (final Path file : files(folder.resolve("outbox-status"), ".properties")) {
				final Properties properties = new Properties();
				try (Reader reader = Files.newBufferedReader(file)) {
					properties.load(reader);
				} catch (final IOException e) {
					throw new UncheckedIOException(e);
				}
				if (from.contains(properties.getProperty("FromID"))) {
					final OutMessageStatus status = new OutMessageStatus();
					status.setTranID(baseName(file));
					status.setMeditabTranID(properties.getProperty("MeditabTranID"));
					status.setMessageStatus(properties.getProperty("MessageStatus"));
					status.setStatusCode(properties.getProperty("StatusCode"));
					status.setMessageID(properties.getProperty("MessageID"));
					final String note = properties.getProperty("ErrorNote");
					status.setErrorNote(note == null ? null
							: Base64.getEncoder().encodeToString(note.getBytes(StandardCharsets.UTF_8)));
					statuses.add(status);
				}
			}
			if (statuses.isEmpty()) {
				final OutMessageStatus nothing = new OutMessageStatus();
				nothing.setTranID("-1");
				statuses.add(nothing);
			}
			return statuses;
		}

		@Override
		public String markOutBoxMessageStatusAsRead(final String succeededTranIDs, final String failedTranIDs) {
			for (final String ids : new String[] { succeededTranIDs, failedTranIDs }) {
				if (ids != null) {
					for (final String id : ids.split(",")) {
						final Path file = folder.resolve("outbox-status").resolve(id.trim() + ".properties");
						if (Files.exists(file)) {
							moveToRead(file);
						}
					}
				}
			}
			return "1";
		}
	}

	/** Serves the downloadable files of the folder's files/ folder. */
	private class FileServlet extends HttpServlet {

		private static final long serialVersionUID = 1L;

		@Override
		protected void doGet(final HttpServletRequest request, final HttpServletResponse response) throws IOException {
			final Path file = folder.resolve("files").resolve(request.getPathInfo().substring(1)).normalize();
			if (!file.startsWith(folder.resolve("files")) || !Files.isRegularFile(file)) {
				response.sendError(HttpServletResponse.SC_NOT_FOUND);
				return;
			}
			response.setContentType("text/plain");
			response.getOutputStream().write(Files.readAllBytes(file));
		}
	}

	/** The records of directory.txt, each split into its fields. */
	private List<String[]> directory() {
		final Path file = folder.resolve("directory.txt");
		if (!Files.exists(file)) {
			return new ArrayList<>();
		}
		return Arrays.stream(read(file).split(Pattern.quote("$$$$$"))).map(String::trim)
				.filter(record -> !record.isEmpty()).map(record -> record.split("\\|", -1))
				.collect(Collectors.toList());
	}

	private static Prescriber prescriber(final String[] fields) {
		final Prescriber prescriber = new Prescriber();
		prescriber.setSPI(fields[0]);
		prescriber.setNPI(fields[1]);
		prescriber.setDEA(fields[2]);
		prescriber.setPrefixName(fields[3]);
		prescriber.setFirstName(fields[4]);
		prescriber.setMiddleName(fields[5]);
		prescriber.setLastName(fields[6]);
		prescriber.setSuffixName(fields[7]);
		prescriber.setClinicName(fields[8]);
		prescriber.setAddress1(fields[9]);
		prescriber.setCity(fields[10]);
		prescriber.setState(fields[11]);
		prescriber.setZip(fields[12]);
		prescriber.setPhone(fields[13]);
		prescriber.setFax(fields[14]);
		return prescriber;
	}

	private static ErrorType error(final String code) {
		final ErrorType error = new ErrorType();
		error.setCode(code);
		return error;
	}

	private void toOutbox(final OutMessage message) {
		write(folder.resolve("outbox").resolve(message.getMeditabTranID() + ".xml"),
				new String(Base64.getDecoder().decode(message.getEDIMessage()), StandardCharsets.UTF_8));
	}

	private static List<Path> xmlFiles(final Path box) {
		return files(box, ".xml");
	}

	private static List<Path> files(final Path box, final String extension) {
		if (!Files.isDirectory(box)) {
			return new ArrayList<>();
		}
		try (Stream<Path> files = Files.list(box)) {
			return files.filter(file -> file.toString().endsWith(extension)).sorted().collect(Collectors.toList());
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void moveToRead(final Path file) {
		try {
			final Path read = Files.createDirectories(file.resolveSibling("read"));
			Files.move(file, read.resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String baseName(final Path file) {
		final String name = file.getFileName().toString();
		return name.substring(0, name.lastIndexOf('.'));
	}

	private static String read(final Path file) {
		try {
			return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static void write(final Path file, final String text) {
		try {
			Files.createDirectories(file.getParent());
			Files.write(file, text.getBytes(StandardCharsets.UTF_8));
		} catch (final IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
