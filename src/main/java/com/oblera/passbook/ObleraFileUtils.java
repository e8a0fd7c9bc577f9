/*
 * Static helpers that read classpath resources as streams, bytes or text, and that pack files into
 * a flat zip archive. The class cannot be instantiated from outside; its one private instance only
 * provides a class loader.
 */
package com.oblera.passbook;

import com.googlecode.totallylazy.Strings;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;

public class ObleraFileUtils {

    static private ObleraFileUtils instance = new ObleraFileUtils();

    private ObleraFileUtils() {
    }

    public static InputStream loadFileAsStream(String fileName) {
        // Returns null when no resource matches the name.
        return instance.getClass().getClassLoader().getResourceAsStream(fileName);
    }

    public static byte[] loadFileAsBytes(String fileName) {
        try (InputStream stream = loadFileAsStream(fileName)) {
            return IOUtils.toByteArray(stream);
        } catch (IOException e) {
            throw new RuntimeException("Cannot load file as bytes", e);
        }
    }

    public static String loadTextFileContent(String fileName) {
        return Strings.toString(loadFileAsStream(fileName));
    }

    /**
     * Each entry is named by the file's bare name, so directory paths are dropped. Two inputs with
     * the same name make putNextEntry fail, which surfaces as the RuntimeException below. The File
     * passed in is the one returned.
     */
    public static File zip(File zipFile, File... files) {
        final int BUFFER = 1024;
        byte data[] = new byte[BUFFER];

        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)))) {
            for (File file : files) {
                try (FileInputStream fileInputStream = new FileInputStream(file);
                        BufferedInputStream origin = new BufferedInputStream(fileInputStream, BUFFER)) {
                    ZipEntry zipEntry = new ZipEntry(file.getName());
                    zipOutputStream.putNextEntry(zipEntry);
                    int count;
                    // Copies in chunks of up to BUFFER bytes. count is the number of bytes
                    // actually read, and only that many are written.
                    while ((count = fileInputStream.read(data, 0, BUFFER)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }
                    origin.close();
                    fileInputStream.close();
                }
            }
            zipOutputStream.close();
            return zipFile;
        } catch (Exception e) {
            throw new RuntimeException("Cannot create zip file", e);
        }
    }
}
