/*
 * Exercises FileResPackage.unpack on real zip files built in a temporary folder. A valid archive
 * must be extracted into the target folder while an entry whose name climbs out of it is not
 * written. Missing or non-zip input must return false and report an error code through the
 * callback. The unpack helper routes that callback into the shared code array, so each code
 * assertion reads what the call just before it reported.
 */
package ralneRia.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oplus.uiengine.res.FileResPackage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import ralneRia.theme.UnzipErrors;

/** Unpacking a theme package: its files land in the folder, escaping entries are skipped, failures give their code. */
@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {
    /**
     * Gives each test a fresh folder that is deleted afterwards, so files from one test never
     * reach another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * A one-element array lets the lambda write the reported code while the captured reference
     * stays final; JUnit builds a new instance per test, so it starts at 0 each time.
     */
    private final int[] code = {0};

    private boolean unpack(File file, File dir) {
        return new FileResPackage(file.getPath()).unpack(dir, (errorCode, msg) -> code[0] = errorCode);
    }

    @Test
    public void unpacksEntriesAndSkipsEscapingNames() throws Exception {
        File zip = tmp.newFile("theme.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("advance/manifest.xml"));
            out.write("<Lockscreen/>".getBytes(StandardCharsets.UTF_8));
            // "../evil.txt" resolves against the "out" folder to the temporary root, which is
            // exactly where the final assertion checks it did not appear.
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write(1);
        }
        // The folder is not created here, so the successful read below also shows that unpack
        // makes it.
        File dir = new File(tmp.getRoot(), "out");
        assertTrue(unpack(zip, dir));
        assertEquals("<Lockscreen/>", new String(Files.readAllBytes(new File(dir, "advance/manifest.xml").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void failuresReportTheirCodes() throws Exception {
        // This path is never created, so the error path, not the format check, is hit.
        assertFalse(unpack(new File(tmp.getRoot(), "missing.zip"), tmp.newFolder()));
        assertEquals(-2, code[0]);
        assertEquals("unzip_no_file", UnzipErrors.errorKey(code[0]));

        File notZip = tmp.newFile("broken.zip");
        Files.write(notZip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
        assertFalse(unpack(notZip, tmp.newFolder()));
        assertEquals(-3, code[0]);
        assertEquals("unzip_unknown_format", UnzipErrors.errorKey(code[0]));
    }
}
