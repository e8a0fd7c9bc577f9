/*
 * Checks ObleraFileUtils: zip writes the given files as flat entries and replaces an existing
 * archive, while the loaders read classpath resources as text, bytes or a stream.
 * PassGeneratorTest uses the unzip helper to inspect generated packages.
 */
package com.oblera.passbook;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ObleraFileUtilsTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Entries come back sorted by name, and ISO-8859-1 maps each byte to one char, so binary
     * entries such as a signature return to their exact bytes through getBytes("ISO-8859-1").
     */
    static Map<String, String> unzip(File zip) throws Exception {
        Map<String, String> entries = new TreeMap<String, String>();
        ZipInputStream in = new ZipInputStream(new FileInputStream(zip));
        for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
            entries.put(entry.getName(), new String(IOUtils.toByteArray(in), "ISO-8859-1"));
        }
        in.close();
        return entries;
    }

    @Test
    public void zipsFilesByBareNameOverwritingAnExistingZip() throws Exception {
        File a = folder.newFile("a.txt");
        // Kept in a subfolder to show that entry names drop the directory.
        File b = new File(folder.newFolder("sub"), "b.png");
        FileUtils.writeStringToFile(a, "alpha", "UTF-8");
        FileUtils.writeStringToFile(b, "beta", "UTF-8");
        File zip = folder.newFile("out.zip");
        // This old content must vanish, not precede the new entries.
        FileUtils.writeStringToFile(zip, "old content", "UTF-8");

        ObleraFileUtils.zip(zip, a, b);

        Map<String, String> expected = new TreeMap<String, String>();
        expected.put("a.txt", "alpha");
        expected.put("b.png", "beta");
        assertEquals(expected, unzip(zip));
    }

    @Test
    public void readsClasspathResources() throws Exception {
        assertEquals("Hello, pass\n", ObleraFileUtils.loadTextFileContent("greeting.txt"));
        assertArrayEquals("Hello, pass\n".getBytes("UTF-8"), ObleraFileUtils.loadFileAsBytes("greeting.txt"));
        // A missing resource gives null instead of an exception.
        assertNull(ObleraFileUtils.loadFileAsStream("missing.txt"));
    }
}
