/*
 * Exercises the file helpers of MpsFileUtil against a fresh temporary folder per test, with each
 * test checking what was written by reading it back through the library or the file system.
 * Covered are: writing, sizing, moving and deleting files; regex file lookup; XML to TIFF
 * conversion through XSLT, and XHTML to PDF; HTML to text; zipping and unzipping, including
 * refused and damaged archives; CSV and XLSX export and CSV import; fixed-width parsing; and MIME
 * type extensions. The nested beans carry the opencsv, ExcelFieldName and DataField annotations
 * that drive the export and parsing helpers.
 */
package com.bravefen.core.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bravefen.bo.common.ExcelFieldName;
import com.bravefen.core.exceptions.XmlToXhtmlConversionException;
import com.bravefen.core.exceptions.surescript.XmlToTiffConversionException;
import com.bravefen.entities.data.annotations.DataField;
import com.opencsv.bean.CsvBindByName;
import com.opencsv.bean.CsvBindByPosition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.exception.ZipException;

import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.tika.mime.MimeTypeException;
import org.bson.types.ObjectId;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MpsFileUtilTest {

    /**
     * JUnit creates a new empty folder for each test and removes it afterwards, so no test sees
     * another's files.
     */
    @TempDir
    Path root;

    @Test
    void writesReadsAndSizesAFile() throws IOException {
        byte[] data = "%PDF-1.4 report".getBytes();

        // writeFile joins root, subfolder, name and extension as
        // root/20240102/report20240102101500.pdf, creating the subfolder, as the read below shows.
        MpsFileUtil.writeFile(data, root.toString(), "20240102", "report20240102101500", ".pdf");

        assertArrayEquals(data, MpsFileUtil.readFile(root + "/20240102/report20240102101500.pdf"));
        assertEquals(data.length, MpsFileUtil.fileSize(root.toString(), "20240102", "report20240102101500", ".pdf"));
        // A missing file gives null, not zero or an exception.
        assertNull(MpsFileUtil.fileSize(root.toString(), "20240102", "missing", ".pdf"));
    }

    @Test
    void keepsDirectoriesMovesAndDeletesFiles() throws IOException {
        assertTrue(MpsFileUtil.createDirectory(root + "/voicemail/2024-01-02"));
        assertTrue(MpsFileUtil.createDirectoryAndFile(root + "/noah/in/a.nhax"));
        // With Permission.READ the new folder loses owner write, checked through POSIX
        // permissions, so this assertion needs a POSIX file system.
        assertTrue(MpsFileUtil.createDirectory(root + "/labs", MpsFileUtil.Permission.READ));
        assertFalse(Files.getPosixFilePermissions(root.resolve("labs")).contains(PosixFilePermission.OWNER_WRITE));
        Files.writeString(root.resolve("noah/in/b.nhax"), "new b");
        Files.createDirectories(root.resolve("noah/backup"));
        Files.writeString(root.resolve("noah/backup/b.nhax"), "old b");

        // moveFiles empties the source folder and replaces a same-named file in the target: b.nhax
        // ends up holding "new b", not "old b".
        MpsFileUtil.moveFiles(root + "/noah/in", root + "/noah/backup");
        // A listed name that does not exist, gone.nhax, is passed over without an exception, while
        // a.nhax is removed.
        MpsFileUtil.deleteFiles(root + "/noah/backup", List.of("a.nhax", "gone.nhax"));

        assertTrue(Files.isDirectory(root.resolve("voicemail/2024-01-02")));
        assertEquals(List.of(), List.of(root.resolve("noah/in").toFile().list()));
        assertEquals(List.of("b.nhax"), List.of(root.resolve("noah/backup").toFile().list()));
        assertEquals("new b", Files.readString(root.resolve("noah/backup/b.nhax")));
        // A path whose last segment has an extension, upper or lower case, is not taken as a
        // directory; one without an extension is.
        assertTrue(MpsFileUtil.isDirPath("/noah/in") && !MpsFileUtil.isDirPath("/noah/in/list.TXT"));
        assertFalse(MpsFileUtil.isDirPath("/hie/in/note.pdf"));

        // deleteDirectory removes a folder that still holds files and subfolders.
        MpsFileUtil.deleteDirectory(root + "/noah");
        assertFalse(Files.exists(root.resolve("noah")));
    }

    @Test
    void findsTheFileMatchingARegexUnlessExcluded() throws IOException {
        Files.createFile(root.resolve("drug_old_2024.csv"));
        Files.createFile(root.resolve("DRUG_2024.csv"));
        Files.createFile(root.resolve("drug_2024.txt"));

        // The match ignores case, so DRUG_2024.csv fits drug_.*\.csv; drug_old_2024.csv also fits
        // but contains the exclusion text "old", and drug_2024.txt lacks the .csv ending, leaving
        // one file.
        assertEquals("DRUG_2024.csv", MpsFileUtil.getFileBasedOnRegex(root.toFile(), "drug_.*\\.csv", "old").getName());
        assertNull(MpsFileUtil.getFileBasedOnRegex(root.toFile(), "lab_.*", null));
        // With no exclusion, drug_old_2024.csv still fails because \d+ needs digits right after
        // the underscore.
        assertEquals("DRUG_2024.csv", MpsFileUtil.getFileBasedOnRegex(root.toFile(), "drug_\\d+\\.csv", null).getName());
    }

    @Test
    void convertsXmlToTiffThroughXhtmlAndPdfAndTheTiffBackToPdf() throws Exception {
        String xml = "<note><patient>Ann Lee</patient><text>Lab results received.</text></note>";

        // The XSLT is named as a resource path, and the TIFF lands in root/hie/note.tiff;
        // converting it back through tiffToPdf gives a one-page PDF.
        MpsFileUtil.xmlToTiff(xml, "xslt/note.xsl", root.toString(), "hie", "note.tiff");

        byte[] tiff = Files.readAllBytes(root.resolve("hie/note.tiff"));
        assertEquals(1, MpsFileUtil.getPdfPages(MpsFileUtil.tiffToPdf(tiff)));
        XmlToTiffConversionException missingXslt = assertThrows(XmlToTiffConversionException.class,
                () -> MpsFileUtil.xmlToTiff(xml, "xslt/missing.xsl", root.toString(), "hie", "other.tiff"));
        // A failure in the first step, the XSLT transform, surfaces as
        // XmlToTiffConversionException with the XHTML conversion exception as its cause.
        assertInstanceOf(XmlToXhtmlConversionException.class, missingXslt.getCause());
    }

    @Test
    void rendersXhtmlToPdfBytes() throws Exception {
        byte[] pdf = MpsFileUtil.xhtmlToPdfBytes("<html><body><p>Voicemail for Ann Lee</p></body></html>");

        // Every PDF file starts with the bytes %PDF.
        assertEquals("%PDF", new String(pdf, 0, 4));
        assertEquals(1, MpsFileUtil.getPdfPages(pdf));
    }

    @Test
    void turnsHtmlIntoOneLineOfTextOrADocument() throws Exception {
        String html = "<html><body><p>Call back, please</p><p>555-0100</p></body></html>";

        // The comma is dropped and the two paragraphs are joined by whitespace, while the hyphen
        // in the number survives; \s+ accepts a space or a line break.
        assertTrue(MpsFileUtil.htmlToText(html).matches("Call back please\\s+555-0100"));
        assertEquals("555-0100", MpsFileUtil.htmltoJsoupDocumentFormat(html).select("p").get(1).text());
    }

    @Test
    void zipsAndUnzipsFolders() throws IOException {
        Files.createDirectories(root.resolve("pack/docs"));
        Files.writeString(root.resolve("pack/docs/a.xml"), "<a/>");

        MpsFileUtil.zipFolder(root + "/pack", root + "/pack.zip");
        MpsFileUtil.extractZip(root + "/pack.zip");
        // zipFolder stores entries relative to the zipped folder, so unzipping into copy gives
        // copy/docs/a.xml with no pack prefix.
        MpsFileUtil.unzip(Files.readAllBytes(root.resolve("pack.zip")), root + "/copy");

        assertEquals("<a/>", Files.readString(root.resolve("pack.zip").resolveSibling("pack/docs/a.xml")));
        assertEquals("<a/>", Files.readString(root.resolve("copy/docs/a.xml")));
        // An entry named ../escape.txt would land outside the target, so unzip throws IOException,
        // and nothing appears beside the target folder.
        assertThrows(IOException.class, () -> MpsFileUtil.unzip(zipWithEntry("../escape.txt"), root + "/copy"));
        assertFalse(Files.exists(root.resolve("escape.txt")));
        Files.writeString(root.resolve("broken.zip"), "not a zip");
        assertThrows(ZipException.class, () -> MpsFileUtil.extractZip(root + "/broken.zip"));
        byte[] corrupt = zipWithEntry("a.txt");
        // A local file header is 30 fixed bytes, followed here by the 5-byte name a.txt, so offset
        // 35 is where the stored data begins; flipping one bit damages it.
        corrupt[35] ^= 1; // the first byte of the entry's data
        Files.write(root.resolve("corrupt.zip"), corrupt);
        assertThrows(ZipException.class, () -> MpsFileUtil.extractZip(root + "/corrupt.zip"));
    }

    @Test
    void exportsCsvAndExcelAndImportsCsv() throws Exception {
        Path csv = root.resolve("patients.csv");
        // The header comes from the CsvBindByName column names, in position order, giving Name,Id.
        MpsFileUtil.listToCsv(List.of(new Patient("Ann Lee", "7"), new Patient("Bo Chan", "9")), csv.toString(), Patient.class);

        assertEquals("Name,Id", Files.readAllLines(csv).get(0));
        List<Patient> read = MpsFileUtil.readCSV(Files.newBufferedReader(csv), Patient.class);
        assertEquals(List.of("Ann Lee/7", "Bo Chan/9"), read.stream().map(p -> p.name + "/" + p.id).toList());

        ObjectId id = new ObjectId("65a1b2c3d4e5f60718293a4b");
        // Columns follow the given list, not the map; an ObjectId is written as its hex string
        // without quotes, while text is quoted.
        ByteArrayOutputStream out = MpsFileUtil.generateCsv(List.of(Map.of("name", "Ann Lee", "_id", id)), List.of("_id", "name"));
        assertEquals("_id,name\n65a1b2c3d4e5f60718293a4b,\"Ann Lee\"\n", out.toString());
        Date born = new GregorianCalendar(1980, Calendar.MARCH, 4, 9, 30).getTime();
        // A Date is written as yyyy-MM-dd HH:mm:ss in quotes, and map keys missing from the column
        // list, here name and phone, are left out.
        out = MpsFileUtil.generateCsv(List.of(Map.of("name", "Ann Lee", "born", born, "phone", "555-0100")), List.of("born"));
        assertEquals("born\n\"1980-03-04 09:30:00\"\n", out.toString());

        // Row 0 holds the ExcelFieldName header names in bold; data starts at row 1, and a null
        // field becomes an empty text cell.
        byte[] xlsx = MpsFileUtil.buildXlsxFile(List.of(new Row("Ann Lee", "Completed"), new Row("Bo Chan", null)), "Care plans", 100, Row.class,
                IndexedColors.WHITE.getIndex(), IndexedColors.GREY_25_PERCENT.getIndex());
        try (XSSFWorkbook workbook = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = workbook.getSheet("Care plans");
            assertEquals("Patient name", sheet.getRow(0).getCell(0).getStringCellValue());
            assertTrue(workbook.getFontAt(sheet.getRow(0).getCell(1).getCellStyle().getFontIndex()).getBold());
            assertEquals("Completed", sheet.getRow(1).getCell(1).getStringCellValue());
            assertEquals("", sheet.getRow(2).getCell(1).getStringCellValue());
            // one style for all data cells, as a style per cell passes the workbook's 64000 on large exports
            assertEquals(sheet.getRow(1).getCell(0).getCellStyle().getIndex(), sheet.getRow(2).getCell(1).getCellStyle().getIndex());
        }
    }

    @Test
    void readsFixedWidthFieldsAndMimeExtensions() throws MimeTypeException {
        Record record = new Record();

        // DataField positions count from 1 and include both ends, and values are trimmed: name
        // takes characters 5 to 15, " Ann Lee   ", giving "Ann Lee", and date takes 16 to 23.
        MpsFileUtil.parseFile("RX01 Ann Lee   20240102", record);

        assertEquals(List.of("RX01", "Ann Lee", "20240102"), List.of(record.code, record.name, record.date));
        // The line stops at character 12, so name keeps what there is and date, past the end,
        // becomes "" instead of keeping the value left from the previous parse.
        MpsFileUtil.parseFile("RX02 Bo Chan", record);
        assertEquals(List.of("RX02", "Bo Chan", ""), List.of(record.code, record.name, record.date));
        // getExtensioFromMIME looks the type up through Tika and answers the extension with its
        // leading dot; a malformed type throws MimeTypeException.
        assertEquals(".pdf", MpsFileUtil.getExtensioFromMIME("application/pdf"));
        assertEquals(".tiff", MpsFileUtil.getExtensioFromMIME("image/tiff"));
        assertThrows(MimeTypeException.class, () -> MpsFileUtil.getExtensioFromMIME("not a type"));
    }

    /**
     * Builds, in memory, an archive with one entry under the given name holding the single byte
     * "x", for the refused and damaged archive cases.
     */
    private static byte[] zipWithEntry(String name) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write("x".getBytes());
        }
        return bytes.toByteArray();
    }

    /**
     * opencsv binds by these annotations and builds each bean through the public no-argument
     * constructor, which readCSV relies on.
     */
    public static class Patient {
        @CsvBindByPosition(position = 0)
        @CsvBindByName(column = "Name")
        String name;

        @CsvBindByPosition(position = 1)
        @CsvBindByName(column = "Id")
        String id;

        public Patient() {
        }

        Patient(String name, String id) {
            this.name = name;
            this.id = id;
        }
    }

    /**
     * Its fields have no getters; buildXlsxFile reads the header names from the ExcelFieldName
     * annotations.
     */
    static class Row {
        @ExcelFieldName(name = "Patient name")
        final String patient;

        @ExcelFieldName(name = "Status")
        final String status;

        Row(String patient, String status) {
            this.patient = patient;
            this.status = status;
        }
    }

    /**
     * One reusable record; parseFile sets every annotated field on each call.
     */
    static class Record {
        @DataField(initPos = 1, endPos = 4)
        String code;

        @DataField(initPos = 5, endPos = 15)
        String name;

        @DataField(initPos = 16, endPos = 23)
        String date;
    }
}
