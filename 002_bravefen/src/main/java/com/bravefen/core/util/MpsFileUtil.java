/*
 * Static helpers for file I/O and document conversion: they write, read and size files on a local
 * disk or on an SMB share, picked by an "smb" path prefix, turn XML into a multi-page TIFF by way
 * of XSLT, XHTML and PDF, and turn TIFF back into PDF. Other helpers unpack and pack zip archives,
 * move and delete files, and export objects to CSV and XLSX by reflection over field annotations.
 * They also read fixed-width text into annotated fields and delete an object from an S3 bucket.
 * xmlToTiff chains xmlToXhtml, xhtmlToPdf and pdfToTiff in that order, each step's output feeding
 * the next. The only static fields are the logger and constants, so calls share no mutable state.
 */
package com.bravefen.core.util;

import com.amazonaws.SdkClientException;
import com.amazonaws.services.s3.AmazonS3;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.io.RandomAccessSourceFactory;
import com.itextpdf.text.pdf.PdfWriter;
import com.itextpdf.text.pdf.RandomAccessFileOrArray;
import com.itextpdf.text.pdf.codec.TiffImage;
import com.itextpdf.tool.xml.XMLWorkerHelper;
import com.bravefen.bo.common.ExcelFieldName;
import com.bravefen.core.exceptions.HtmlToTextConversionException;
import com.bravefen.core.exceptions.PdfToTiffConversionException;
import com.bravefen.core.exceptions.XhtmlToPdfConversionException;
import com.bravefen.core.exceptions.XmlToXhtmlConversionException;
import com.bravefen.core.exceptions.surescript.XmlToTiffConversionException;
import com.bravefen.entities.data.annotations.DataField;
import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;
import com.opencsv.bean.CsvToBeanBuilder;
import com.opencsv.bean.StatefulBeanToCsv;
import com.opencsv.bean.StatefulBeanToCsvBuilder;
import com.opencsv.exceptions.CsvDataTypeMismatchException;
import com.opencsv.exceptions.CsvRequiredFieldEmptyException;

import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.xml.XMLConstants;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import net.htmlparser.jericho.Source;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tika.mime.MimeTypeException;
import org.apache.tika.mime.MimeTypes;
import org.bson.types.ObjectId;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;
import org.xhtmlrenderer.pdf.ITextRenderer;

public class MpsFileUtil {
	private static final Logger log = LoggerFactory.getLogger(MpsFileUtil.class);

	/**
	 * Throws so the class cannot be instantiated even through reflection; every member is static.
	 */
	private MpsFileUtil() {
		throw new IllegalStateException("Utility Class");
	}

	/**
	 * Chunk size for copying a zip entry in extractFile: a 10000-byte entry is written in chunks
	 * of 4096, 4096 and 1808 bytes.
	 */
	private static final int BUFFER_SIZE = 4096; // 4kb

	/**
	 * Holds owner read, write and execute plus group read and write; others get no bits and the
	 * group gets no execute.
	 */
	public static final Set<PosixFilePermission> ALL_PERMISSIONS = EnumSet.of(PosixFilePermission.OWNER_READ,
			PosixFilePermission.OWNER_WRITE, PosixFilePermission.OWNER_EXECUTE, PosixFilePermission.GROUP_READ,
			PosixFilePermission.GROUP_WRITE);

	/**
	 * Creates missing parent directories, then an empty file, and returns true when the file
	 * already existed or was just created. The mkdirs result is not checked, so a failure there
	 * surfaces as an IOException from createNewFile. The path needs a parent part: a bare name
	 * gives a null parent, and new File(null) throws NullPointerException.
	 */
	public static boolean createDirectoryAndFile(final String path) throws IOException {
		File directory = new File(new File(path).getParent());
		if (!directory.exists()) {
			directory.mkdirs();
		}
		File file = new File(path);
		if (!file.exists()) {
			return file.createNewFile();
		}
		return true;
	}

	/**
	 * Returns true when the directory already exists or mkdirs built it with all its parents, and
	 * false only when creation failed.
	 */
	public static boolean createDirectory(final String directory) {
		File dir = new File(directory);
		if (!dir.exists()) {
			return dir.mkdirs();
		}
		return true;
	}

	/**
	 * Applies the permission even to a directory that already existed: WRITE turns on the owner's
	 * write bit and READ makes the directory read-only. The results of setWritable and setReadOnly
	 * are ignored, so true means only that the directory exists.
	 */
	public static boolean createDirectory(final String directory, final Permission permission) {
		File dir = new File(directory);
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		if (permission.equals(Permission.WRITE)) {
			dir.setWritable(true);
		} else if (permission.equals(Permission.READ)) {
			dir.setReadOnly();
		}
		return true;
	}

	/**
	 * The extension is appended as given, so it must carry its own dot. Root "/data", relative
	 * "in/2", name "a" and extension ".txt" give "/data/in/2/a.txt". A slash is added to the root
	 * only when missing, so "/data/" yields the same path. An existing file is overwritten.
	 */
	public static void writeFile(final byte[] data, final String rootDirectory, final String relativePath,
			final String fileNameWithoutExtension, final String extension) throws IOException {
		String rootDirectoryName = rootDirectory.endsWith("/") ? rootDirectory : rootDirectory + "/";
		String fullPath = rootDirectoryName + relativePath;
		String fullFileName = fullPath + "/" + fileNameWithoutExtension + extension;
		// A root starting with "smb" is written through jcifs and any other root to the local
		// disk; both branches create missing directories first so the output stream can open.
		if (rootDirectory.startsWith("smb")) {
			SmbFile directory = new SmbFile(fullPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			try(SmbFileOutputStream smbFileOutputStream = new SmbFileOutputStream(fullFileName)) {
				smbFileOutputStream.write(data);
			}
		} else {
			File directory = new File(fullPath);
			if (!directory.exists()) {
				directory.mkdirs();
			}
			try(FileOutputStream fileOutputStream = new FileOutputStream(new File(fullFileName))) {
				fileOutputStream.write(data);
			}
		}

	}

	/**
	 * The stylesheet turns the XML into XHTML, the XHTML becomes PDF bytes in memory, and each PDF
	 * page becomes one frame of the TIFF. A failure in any step is rethrown as one
	 * XmlToTiffConversionException with the original as its cause.
	 */
	public static void xmlToTiff(final String xml,final String xsltPath, final String rootDirectory, final String relativePath,
			final String fileNameWithExtension) throws XmlToTiffConversionException  {

		try {
			final String xhtml = xmlToXhtml(xml,xsltPath);
			byte[] pdfBytes = xhtmlToPdf(xhtml);
			pdfToTiff(pdfBytes, rootDirectory, relativePath, fileNameWithExtension);
		} catch (XmlToXhtmlConversionException | XhtmlToPdfConversionException | PdfToTiffConversionException e) {
			throw new XmlToTiffConversionException(e.getMessage(), e);
		} 

	}

	/**
	 * xsltPath is a classpath location, not a file system path. The transform result goes through
	 * Jsoup and is written back out as markup for the XML-based PDF step. All three readers and
	 * writers are closed by the try block whether or not the transform succeeds.
	 */
	public static String xmlToXhtml(final String xml,final String xsltPath) throws XmlToXhtmlConversionException {
		TransformerFactory tff = TransformerFactory.newInstance();
		// Do not resolve external DTDs or entities from the input xml
		tff.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		try (StringWriter stringWriter = new StringWriter(); StringReader reader = new StringReader(xml);InputStream inputStream = new ClassPathResource(xsltPath).getInputStream()) {
			Transformer tf = tff.newTransformer(new StreamSource(inputStream));

			StreamSource xmlStreamSource = new StreamSource(reader);

			StreamResult formattedXml = new StreamResult(stringWriter);

			tf.transform(xmlStreamSource, formattedXml);
			Document xmlDocument = Jsoup.parse(stringWriter.toString(),"US-ASCII");
			// XML syntax makes Jsoup write void elements such as br as self-closing tags, which
			// the XHTML parser in xhtmlToPdf needs.
			xmlDocument.outputSettings().syntax(Document.OutputSettings.Syntax.xml);
			return xmlDocument.html();
		}catch (TransformerException e) {
			throw new XmlToXhtmlConversionException("Error in transforming xml to xhtml", e);
		} catch (IOException e) {
			throw new XmlToXhtmlConversionException("Error in reading xslt from given path", e);
		}
	}

	/**
	 * Encodes the string as UTF-8 and gives the XMLWorker parser the same charset, so non-ASCII
	 * text keeps its characters in the PDF.
	 */
	public static byte[] xhtmlToPdf(final String xhtml) throws XhtmlToPdfConversionException {		
		byte[] xhtmlBytes = xhtml.getBytes(Charset.forName("UTF-8"));
		com.itextpdf.text.Document document = new com.itextpdf.text.Document();

		try (ByteArrayOutputStream pdfBytes = new ByteArrayOutputStream()){
			PdfWriter writer = PdfWriter.getInstance(document, pdfBytes);
			// The document must be open before XMLWorker adds elements to it.
			document.open();

			XMLWorkerHelper.getInstance().parseXHtml(writer, document, new ByteArrayInputStream(xhtmlBytes), Charset.forName("UTF-8"));
			// Closing the document writes the PDF's closing structures; bytes read from the stream
			// before this point would not form a complete PDF.
			document.close();
			writer.close();

			return pdfBytes.toByteArray();
		}catch (DocumentException | IOException e) {
			throw new XhtmlToPdfConversionException("Error in converting xhtml to pdf", e);
		}
	}

	/**
	 * A second XHTML-to-PDF path that lays out with Flying Saucer's ITextRenderer on the older
	 * com.lowagie iText. Its input is parsed as XML, so it must be well-formed. layout must run
	 * before createPDF, which writes the result into the in-memory stream.
	 */
	public static byte [] xhtmlToPdfBytes(final String htmlString)  throws XhtmlToPdfConversionException {

		try (ByteArrayOutputStream  pdfBytes = new ByteArrayOutputStream ()){

			ITextRenderer renderer = new ITextRenderer();
			renderer.setDocumentFromString(htmlString);
			renderer.layout();
			renderer.createPDF(pdfBytes);

			return pdfBytes.toByteArray();
		} catch (com.lowagie.text.DocumentException | IOException e) {

			throw new XhtmlToPdfConversionException("Error in converting xhtml to pdf", e);
		}
	}

	/**
	 * Writes one TIFF frame per PDF page, each rendered at 196 DPI as a 1-bit black-and-white
	 * image and compressed with CCITT RLE, a scheme for bilevel images only. Root, relative path
	 * and file name are joined with the platform separator, and missing directories are created
	 * first. Every failure, including ImageIO having no TIFF writer, for which next throws
	 * NoSuchElementException, is wrapped in PdfToTiffConversionException.
	 */
	public static void pdfToTiff(final byte[] pdfBytes, final String rootDirectory, final String relativePath,
			final String fileNameWithExtension) throws PdfToTiffConversionException {

		final String filePath = rootDirectory + File.separator + relativePath;
		final String fullFileName = filePath + File.separator + fileNameWithExtension;

		try (PDDocument document = PDDocument.load(pdfBytes);){
			PDFRenderer pdfRenderer = new PDFRenderer(document);
			PDPageTree pages = document.getDocumentCatalog().getPages();
			final int pageCount = pages.getCount();

			final Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName("tiff");
			ImageWriter imageWriter = writers.next();
			final ImageWriteParam params = imageWriter.getDefaultWriteParam();
			params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
			params.setCompressionType("CCITT RLE");
			// An "smb" root wraps a jcifs output stream in an ImageOutputStream; otherwise ImageIO
			// opens the local file directly. Both branches run the same write sequence.
			if (rootDirectory.startsWith("smb")) {
				SmbFile directory = new SmbFile(filePath);
				if (!directory.exists()) {
					directory.mkdirs();
				}
				try (SmbFileOutputStream fileStream = new SmbFileOutputStream(new SmbFile(fullFileName))) {		        		

					try (ImageOutputStream io = ImageIO.createImageOutputStream(fileStream)) {
						imageWriter.setOutput(io);

						// prepareWriteSequence starts a multi-page TIFF so each writeToSequence
						// call appends a page; endWriteSequence finishes it and must run before
						// the stream closes.
						imageWriter.prepareWriteSequence(null);

						for (int i = 0; i < pageCount; ++i) {
							// Page indexes start at 0 here, so a 3-page PDF renders pages 0, 1 and
							// 2.
							BufferedImage bim = pdfRenderer.renderImageWithDPI(i,  196, ImageType.BINARY);
							imageWriter.writeToSequence(new IIOImage(bim, null, null), null);
						}
						imageWriter.endWriteSequence();
						imageWriter.dispose();
					}
				}
			} else {
				File directory = new File(filePath);
				if (!directory.exists()) {
					directory.mkdirs();
				}

				try (ImageOutputStream io = ImageIO.createImageOutputStream(new File(fullFileName))) {
					imageWriter.setOutput(io);

					imageWriter.prepareWriteSequence(null);

					for (int i = 0; i < pageCount; ++i) {
						BufferedImage bim = pdfRenderer.renderImageWithDPI(i,  196, ImageType.BINARY);
						imageWriter.writeToSequence(new IIOImage(bim, null, null), null);
					}
					imageWriter.endWriteSequence();
					imageWriter.dispose();
				}
			}		 
		} catch (Exception e) {
			throw new PdfToTiffConversionException("Error in converting pdf to tiff.", e);
		}
	}

	/**
	 * Sets each DataField-annotated field to a trimmed slice of the line and leaves unannotated
	 * fields alone; the value set is a String, so annotated fields must be String-typed. The catch
	 * sits outside the loop, so the first failure ends the walk and later fields keep their former
	 * values.
	 */
	public static void parseFile(final String content,Object object){
		try {
			for(final Field field : object.getClass().getDeclaredFields())
			{
				field.setAccessible(true); 
				if(field.isAnnotationPresent(DataField.class)) {
					final Integer initPos =  field.getAnnotation(DataField.class).initPos();
					final Integer lastPos =  field.getAnnotation(DataField.class).endPos();

					// DataField positions are 1-based and inclusive at both ends, e.g. initPos 3
					// and endPos 7 take characters 3 to 7, five in all.
					// A line shorter than endPos gives what it holds of the field, or "" past its end.
					final String part = StringUtils.substring(content, initPos-1, lastPos).trim();
					field.set(object, part);
				}
			}
		} catch (IllegalAccessException | IllegalArgumentException | StringIndexOutOfBoundsException e) {
		}
	} 


	/**
	 * Reads every page of a multi-page TIFF held in memory and adds each one as an image to a new
	 * PDF, in page order. iText numbers TIFF pages from 1, so a 3-page file adds pages 1, 2 and 3.
	 * The document is closed before toByteArray so the returned PDF is complete.
	 */
	public static byte[] tiffToPdf(final byte[] tiffBytes) throws DocumentException, IOException {

		try(ByteArrayOutputStream pdfStream = new ByteArrayOutputStream();){


			RandomAccessFileOrArray myTiffFile = new RandomAccessFileOrArray(new RandomAccessSourceFactory().createSource(tiffBytes));
			int numberOfPages = TiffImage.getNumberOfPages(myTiffFile);

			System.out.println("Number of Images in Tiff File" + numberOfPages);

			com.itextpdf.text.Document pdf = new com.itextpdf.text.Document();

			PdfWriter.getInstance(pdf, pdfStream);

			pdf.open();

			for (int i = 1; i <= numberOfPages; i++) {
				pdf.add(TiffImage.getTiffImage(myTiffFile, i));
			}

			pdf.close();

			return pdfStream.toByteArray();
		}
	}

	/**
	 * A path starting with "smb" is read through jcifs and any other from the local disk; either
	 * way the whole file is returned in memory.
	 */
	public static byte[] readFile(final String filePath) throws IOException {
		if (filePath.startsWith("smb")) {
			try (InputStream ios = new SmbFileInputStream(filePath)) {
				return IOUtils.toByteArray(ios);
			}
		} else {
			return Files.readAllBytes(Paths.get(filePath));
		}
	}

	/**
	 * Builds the path the same way writeFile does, so the same arguments name the same file.
	 * Returns null, not 0, when the file does not exist; an existing empty file gives 0.
	 */
	public static Long fileSize(final String rootDirectory, final String relativePath, final String fileNameWithoutExtension, final String extension) throws IOException {
		Long size = null;
		String rootDirectoryName = rootDirectory.endsWith("/") ? rootDirectory : rootDirectory + "/";
		String fullPath = rootDirectoryName + relativePath;
		String fullFileName = fullPath + "/" + fileNameWithoutExtension + extension;
		if (rootDirectoryName.startsWith("smb")) {
			SmbFile file = new SmbFile(fullFileName);
			if (file.exists()) {
				size = file.length();
			}
		} else {
			File file = new File(fullFileName);
			if (file.exists()) {
				size = file.length();
			}
		}

		return size;
	}

	/**
	 * Looks the type up in Tika's built-in registry and returns its preferred extension; a
	 * malformed type name makes forName throw MimeTypeException.
	 */
	public static String getExtensioFromMIME (String mimeType) throws MimeTypeException {
		MimeTypes allTypes = MimeTypes.getDefaultMimeTypes();
		return allTypes.forName(mimeType).getExtension();
	}

	/**
	 * Renders the HTML to plain text with Jericho, removes every comma and turns each CR and LF
	 * into a space. Rendered text "1,200\r\nitems" becomes "1200  items", with two spaces because
	 * CR and LF are replaced separately. The result is trimmed at both ends.
	 */
	public static String htmlToText(String html) throws HtmlToTextConversionException {
		try {
			Source htmlSource = new Source(html);
			String textMessage = htmlSource.getRenderer().toString();
			return textMessage.replaceAll(",", "").replaceAll("\n", " ").replaceAll("\r", " ").trim();
		} catch (Exception e) {
			throw new HtmlToTextConversionException("Error in converting html to text.", e);
		}

	}

	/**
	 * Jsoup repairs malformed markup instead of rejecting it; any runtime failure is wrapped in
	 * HtmlToTextConversionException.
	 */
	public static Document htmltoJsoupDocumentFormat(String html) throws HtmlToTextConversionException {
		try {
			return Jsoup.parse(html);
		} catch (Exception e) {
			throw new HtmlToTextConversionException("Error in converting html to text.", e);
		}

	}

	/**
	 * Unpacks an in-memory zip under destDirectory, creating directories for directory entries and
	 * parent directories for file entries. Each entry's canonical path plus a separator must start
	 * with the destination's canonical path plus a separator. With destination /out, "a/b.txt"
	 * passes; "../x" and a sibling such as /out2/x fail. A failing entry stops the extraction with
	 * an IOException, and entries written before it stay on disk.
	 */
	public static void unzip(byte[] data, String destDirectory) throws IOException {
		ZipInputStream zipIn = new ZipInputStream(new ByteArrayInputStream(data));
		String destCanonicalPath = new File(destDirectory).getCanonicalPath() + File.separator;
		ZipEntry entry = zipIn.getNextEntry();
		while (entry != null) {
			String filePath = destDirectory + File.separator + entry.getName();
			// Reject entries that would be written outside the destination directory
			if (!(new File(filePath).getCanonicalPath() + File.separator).startsWith(destCanonicalPath)) {
				zipIn.close();
				throw new IOException("Zip entry is outside of the target directory: " + entry.getName());
			}
			if (!entry.isDirectory()) {
				extractFile(zipIn, filePath);    
			} else {
				File dir = new File(filePath);
				dir.mkdirs();
			}
			// closeEntry skips whatever the current entry has left before the next entry header is
			// read.
			zipIn.closeEntry();
			entry = zipIn.getNextEntry();
		}
		zipIn.close();
	}	

	/**
	 * ZipInputStream.read returns -1 at the end of the current entry, not of the archive, so the
	 * loop copies exactly one entry. Missing parent directories are created, and an existing file
	 * at filePath is truncated and overwritten.
	 */
	private static void extractFile(ZipInputStream zipIn, String filePath) throws IOException {
		log.info("Starting process for zip extraction.");
		File directory = new File(new File(filePath).getParent());
		if (!directory.exists()) {
			directory.mkdirs();
			directory.setWritable(true);
			directory.setReadable(true);
		}
		File file = new File(filePath);
		if (!file.exists()) {
			file.createNewFile();
		}
		try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath))) {
			byte[] bytesIn = new byte[BUFFER_SIZE];
			int read = 0;
			while ((read = zipIn.read(bytesIn)) != -1) {
				bos.write(bytesIn, 0, read);
			}
		}
	}

	/**
	 * Gives a zip file as input parameter.
	 * extracts it into a directory with same name as the zip.
	 * @throws ZipException
	 */
	
	public static void extractZip(String zipFilePath) throws ZipException {
		// The target folder is the zip path with its extension cut off, so /tmp/pkg.zip unpacks
		// into /tmp/pkg/.
		final File file = new File(zipFilePath);
		final String zipExtractionPath = StringUtils.substringBeforeLast(file.toString(), "." + FilenameUtils.getExtension(file.toString()))
				+ File.separator;
		try {
			extractPackage(zipFilePath, zipExtractionPath);
		} catch (ZipException e) {
			// The rethrown exception carries the inner exception only in its message text, not as
			// its cause.
			throw new ZipException("Cannot extract zip " + zipFilePath + ": " + e);
		}
	}

	/**
	 * Easy utility to extract a zip archive using zip4j.
	 * @throws ZipException
	 */
	public static void extractPackage(final String zipSource, final String destinationPath) throws ZipException {
		// zip4j checks that the archive is readable before extracting, so a missing or unreadable
		// file gives "Invalid zip File." instead of an extraction error. Extraction failures are
		// rethrown with source and destination in the message and the original as the cause.
		final net.lingala.zip4j.ZipFile zipFile = new net.lingala.zip4j.ZipFile(zipSource);
		if (zipFile.isValidZipFile()) {
			try {
				zipFile.extractAll(destinationPath);
			} catch (ZipException e) {
				throw new ZipException("Cannot extract " + zipSource + " to " + destinationPath + ": " + e.getMessage(), e);
			}
		} else {
			throw new ZipException("Invalid zip File.");
		}
	}


	/**
	 * Selects what createDirectory(String, Permission) applies: READ makes the directory read-only
	 * and WRITE turns on the owner's write bit.
	 */
	public static enum Permission {
		READ, WRITE;
	}


	// Convert the list of objects to csv file
	public static <T> void listToCsv(Object list, final String destination,
			final Class<T> type) throws IOException, CsvDataTypeMismatchException, CsvRequiredFieldEmptyException {
		// Writes the header line from buildHeader first, then hands the same writer to opencsv to
		// add the bean rows. list must be a List of T, and anything that is not a List fails the
		// cast with ClassCastException. Any file at destination is overwritten.
		try (FileWriter writer = new FileWriter(destination)) {
			writer.append(buildHeader(type));
			StatefulBeanToCsvBuilder<T> builder = new StatefulBeanToCsvBuilder<>(writer);
			StatefulBeanToCsv beanWriter = builder.build();
			beanWriter.write((List<T>) list);
		}
	}

	// Builds the csv header line from the annotated fields of the class
	private static String buildHeader(Class<?> clazz) {
		// Only fields that carry both CsvBindByPosition and CsvBindByName count; they are sorted
		// by position and their column names joined by commas, so name at position 0 and id at
		// position 1 give "name,id\n".
		return Arrays.stream(clazz.getDeclaredFields())
				.filter(f -> f.getAnnotation(CsvBindByPosition.class) != null && f.getAnnotation(CsvBindByName.class) != null)
				.sorted(Comparator.comparing(f -> f.getAnnotation(CsvBindByPosition.class).position()))
				.map(f -> f.getAnnotation(CsvBindByName.class).column())
				.collect(Collectors.joining(",")) + "\n";
	}

	// Read the csv file
	public static <T> List<T> readCSV(BufferedReader br, Class<T> type){
		// Skips the first line as the header and binds each later row to a new T through the
		// annotations on type; the whole input is parsed into a list in memory.
		return new CsvToBeanBuilder<T>(br)
				.withSeparator(',')
				.withType(type)
				.withSkipLines(1)
				.build()
				.parse();
	}

	/**
	 * Get the number of pages in pdf document.
	 * @throws IOException
	 */
	public static int getPdfPages(byte[] bytes) throws IOException{
		// Loads the whole PDF just to count its pages, then closes it; bytes PDFBox cannot parse
		// raise IOException.
		try (PDDocument document = PDDocument.load(bytes)) {
			return document.getNumberOfPages();
		}
	}

	/**
	 * Turns the collection into a JSON tree, with ObjectId values written as strings and dates as
	 * "yyyy-MM-dd HH:mm:ss", then writes that tree as CSV. Each element becomes one row, under a
	 * header row whose columns follow the order of fields.
	 */
	public static <T> ByteArrayOutputStream generateCsv(Collection<T> collection, List<String> fields) throws IOException {

		final ObjectMapper mapper = new ObjectMapper();
		SimpleModule module = new SimpleModule();
		module.addSerializer(ObjectId.class, new ToStringSerializer());
		mapper.registerModule(module);
		// SimpleDateFormat is not thread-safe, so each call makes its own instance instead of
		// sharing a static one.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mapper.setDateFormat(df);
		final JsonNode jsonTree = mapper.convertValue(collection, JsonNode.class);
		final CsvSchema.Builder csvBuilder = CsvSchema.builder();

		for (final String field : fields) {
			csvBuilder.addColumn(field);
		}

		final CsvSchema csv = csvBuilder.build().withHeader();
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			final CsvMapper csvMapper = new CsvMapper();
			// Properties outside the listed fields are skipped rather than failing the export.
			csvMapper.configure(JsonGenerator.Feature.IGNORE_UNKNOWN, true);
			csvMapper.writerFor(JsonNode.class).with(csv).writeValue(out, jsonTree);
			// Closing a ByteArrayOutputStream has no effect, so the returned stream still holds
			// the CSV bytes after the try block closes it.
			return out;
		}
	}

	/**
	 * Deletes the object at key filePath in the bucket; a client failure is rethrown as a new
	 * SdkClientException whose message names both the file and the bucket.
	 */
	public static void deleteFileFromAwsBucket(String bucket, String filePath, final AmazonS3 amazonS3Client) throws SdkClientException {
		try {
			amazonS3Client.deleteObject(bucket,filePath);
		} catch (SdkClientException e) {
			throw new SdkClientException("Error while deleting file: ".concat(filePath).concat(" from the AWS Bucket: ").concat(bucket));
		}

	}

	/**
	 * Builds a one-sheet workbook with a header row from each declared field's ExcelFieldName and
	 * one row per object holding each field's value as text. Header and data both follow
	 * type.getDeclaredFields(), so every column lines up with its header. Every declared field
	 * must carry ExcelFieldName, or the header lookup throws NullPointerException. An IOException
	 * while writing is logged and null is returned.
	 */
	public static <T> byte[] buildXlsxFile(List<T> objects, String sheetName,int columnwidth, final Class<T> type,final short backGroundColor, final short foreGroundColor )
			throws IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
		Workbook workBook = new XSSFWorkbook();
		Sheet sheet = workBook.createSheet(sheetName);


		for(int i=0; i < type.getDeclaredFields().length; i++) {
			// POI measures column width in 1/256 of a character, so a columnwidth of 256 gives
			// 4608 units, about 18 characters.
			sheet.setColumnWidth(i, 18*columnwidth);
		}

		Row row = null;
		Cell cell = null;
		int colPosition = 0;
		int rowPosition = 0;
		row =  sheet.createRow(rowPosition);
		for (Field colHeader: type.getDeclaredFields()) {
			cell =  row.createCell(colPosition++);
			cell.setCellValue(colHeader.getAnnotation(ExcelFieldName.class).name());

			// Each header cell gets its own style: bold, wrapped and filled with the given colours
			// in the BIG_SPOTS pattern. The header has one cell per field, so the style count
			// stays small.
			CellStyle headerCellStyle = cell.getSheet().getWorkbook().createCellStyle();
			Font headerFont = sheet.getWorkbook().createFont();
			headerFont.setBold(true);
			headerCellStyle.setFont(headerFont);
			headerCellStyle.setWrapText(true);
			headerCellStyle.setFillBackgroundColor(backGroundColor);
			headerCellStyle.setFillPattern(FillPatternType.BIG_SPOTS);
			headerCellStyle.setFillForegroundColor(foreGroundColor);
			cell.setCellStyle(headerCellStyle);
		}

		// Row 0 holds the headers, so the n-th object lands in row n.
		rowPosition = 1;
		// One style serves every data cell; a style per cell would pass the workbook's limit of
		// 64000 styles on a large export.
		CellStyle tableCellStyle = workBook.createCellStyle();
		tableCellStyle.setWrapText(true);

		for (final Object object : objects) {
			row = sheet.createRow(rowPosition++);
			colPosition = 0;
			final Field [] fields = type.getDeclaredFields();
			for (final Field colHeader: fields) {
				cell =  row.createCell(colPosition++);
				// The value is looked up again by name in the same field array, so each cell costs
				// one pass over the fields.
				cell.setCellValue(getCellValue(colHeader.getName(),object,fields));
				cell.setCellStyle(tableCellStyle);
			}
		}

		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {

			workBook.write(bos);
			workBook.close();
			return bos.toByteArray();
		} catch (final IOException e) {
			log.error(e.getMessage());
			return null;
		}
	}


	/**
	 * Makes the matching field accessible so private fields can be read and returns its value as
	 * text. A name not in the array gives an empty string.
	 */
	private static <T> String getCellValue(String name, Object object, Field[] fields) throws IllegalArgumentException, IllegalAccessException, ClassNotFoundException {
		for (Field field : fields) {
			if (name.equals(field.getName())) {
				field.setAccessible(true);
				// A null field value gives an empty cell.
				return Objects.toString(field.get(object), "");
			}
		}
		return "";
	}

	/**
	 * Zips every regular file under the source folder into zipFolderPath, naming each entry by its
	 * path relative to the source, so /src/a/b.txt becomes "a/b.txt". Only files are visited, so
	 * empty directories are not stored. An existing zip at that path is overwritten.
	 */
	public static void zipFolder(String sourceFolderPath, String zipFolderPath) throws IOException {
		try (ZipOutputStream zos = new ZipOutputStream(
				new FileOutputStream(Paths.get(zipFolderPath).toFile()))) {

			Files.walkFileTree(Paths.get(sourceFolderPath), new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
					zos.putNextEntry(new ZipEntry(Paths.get(sourceFolderPath).relativize(file).toString()));
					Files.copy(file, zos);
					zos.closeEntry();
					return FileVisitResult.CONTINUE;
				}
			});
		}
	}


	/**
	 * Reverse sorting puts each child before its parent, for example /d/x/f before /d/x before /d,
	 * so every directory is already empty when its turn comes. A failed delete is printed and the
	 * walk continues with the rest.
	 */
	public static void deleteDirectory(String directoryPath) throws IOException {
		Path dir = Paths.get(directoryPath);
		Files.walk(dir)
		.sorted(Comparator.reverseOrder())
		.forEach(path -> {
			try {
				if(new File(directoryPath).exists()) {
					Files.delete(path);
				}
			} catch (IOException e) {
				System.out.println("Error while deleting: "+ e.getMessage());
			}
		});
	}


	/**
	 * Checks if the path looks like a directory, i.e. it has no extension
	 * or its extension is not one of the known file extensions.
	 */
	public static boolean isDirPath(String path) {
		// Only the text after the last dot counts, compared in lower case against the list.
		// "out/report.PDF" is a file; "out/reports" and "out/v1.2" count as directories, because
		// "2" is not a listed extension.
		int extStartIdx = path.lastIndexOf(".");
		if (extStartIdx == -1) {
			return true;
		} else {
			String ext = path.substring(extStartIdx + 1);
			String [] extensions = { "txt", "log", "rtf", "docx", "csv", "doc", "wps", "wpd", "msg", "jpg", "png", "webp", "gif", "tif", "bmp", "eps", "mp3", "wma", "snd","wav", "ra", "au", "aac", "mp4", "3gp", "avi", "mpg", "mov", "wmv", "c", "cpp", "java", "py", "js", "ts", "cs", "swift", "dta", "pl", "sh", "bat", "com", "exe", "rar",  "zip", "hqx", "arj", "tar", "arc", "sit", "gz", "z", "html", "htm", "xhtml", "asp", "css", "rss", "aspx", "pdf", "tiff", "xml" };
			return !Arrays.asList(extensions).contains(ext.toLowerCase());
		}
	}

	/**
	 * Only the top level of sourceDir is listed; each entry moves into targetDir under its own
	 * name, replacing a file of the same name there. The target is created if missing. A failed
	 * move is logged and the remaining entries still move.
	 */
	public static void moveFiles(String sourceDir,String targetDir) throws IOException {

		Path sourcePath = Paths.get(sourceDir);
		Path targetPath = Paths.get(targetDir);
		if (!Files.exists(targetPath)) {
			Files.createDirectories(targetPath);
		}

		try(Stream<Path> files = Files.list(sourcePath)) {
			files.forEach(file -> {
				try {
					Path destination = Paths.get(targetDir + File.separator + file.toFile().getName());
					Files.move(file, destination, StandardCopyOption.REPLACE_EXISTING);
				} catch (IOException e) {
					log.error("Error while moving file from :"+sourceDir+" to :"+targetDir);
					e.printStackTrace();
				}
			});
		}
	}

	/**
	 * Delete all the files with the fileNames List from the directoryPath
	 */
	public static void deleteFiles(String directoryPath, List<String> fileNames) {
		// Names are resolved inside directoryPath. Each name is reported on standard output as
		// deleted, failed or not found, so a name listed twice is reported as not found the second
		// time. A missing directory ends the call before anything is deleted.
		File directory = new File(directoryPath);

		if (!directory.exists() || !directory.isDirectory()) {
			System.out.println("Directory does not exist or is not a directory: " + directoryPath);
			return;
		}

		for (String fileName : fileNames) {
			File file = new File(directory, fileName);
			if (file.exists()) {
				boolean deleted = file.delete();
				if (deleted) {
					System.out.println("Deleted: " + fileName);
				} else {
					System.out.println("Failed to delete: " + fileName);
				}
			} else {
				System.out.println("File not found: " + fileName);
			}
		}
	}

	/**
	 * Get the file from the directory based on the regular expression,
	 * optionally skipping files whose name contains notContainsStr.
	 */
	public static File getFileBasedOnRegex(final File dir, final String regex,final String notContainsStr) {
		// Returns the first match in listFiles order, which is not sorted, so when several files
		// match, which one is returned is not fixed; null means none matched. A non-blank
		// notContainsStr also skips names containing it in any case: regex "report_.*\.csv" with
		// "old" takes REPORT_1.csv and passes over report_old.csv.
		log.info("Searching "+regex+" in the dir :"+ dir.getAbsolutePath());
		if(StringUtils.isNotBlank(notContainsStr)) {
			// The regex is matched ignoring case, and matches() must cover the whole file name.
			for (final File file : dir.listFiles()) {
				if (file.getName().matches("(?i)" + regex) && !file.getName().toUpperCase().contains(notContainsStr.toUpperCase())) {
					log.info("Found file :"+ file.getName());
					return file;
				}
			}
		}
		else {
			for (final File file : dir.listFiles()) {
				if (file.getName().matches("(?i)" + regex)) {
					log.info("Found file :"+ file.getName());
					return file;
				}
			}
		}

		log.info("Unable to find the file from regex :"+regex);
		return null;
	}
}
