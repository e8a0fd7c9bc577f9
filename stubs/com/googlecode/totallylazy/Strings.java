// Stands in for totallylazy, which no reachable registry serves.
package com.googlecode.totallylazy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

/**
 * Reads whole contents as UTF-8 text; a stream is closed once read.
 */
public class Strings {

    public static String toString(File file) {
        try {
            return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read file", e);
        }
    }

    public static String toString(InputStream stream) {
        try {
            return IOUtils.toString(stream, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("Cannot read stream", e);
        } finally {
            IOUtils.closeQuietly(stream);
        }
    }
}
