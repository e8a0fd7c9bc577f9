// Stands in for totallylazy, which no reachable registry serves.
package com.googlecode.totallylazy;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class Files {

    public static void write(byte[] bytes, File file, boolean append) {
        try {
            FileUtils.writeByteArrayToFile(file, bytes, append);
        } catch (IOException e) {
            throw new RuntimeException("Cannot write file", e);
        }
    }
}
