/*
 * Builds a signed pass package in the store directory. It writes pass.json, then a manifest.json
 * mapping file names to SHA-1 hex digests, then a detached signature over the manifest, and zips
 * these together with the supplied images. generatePass fixes that order, because the manifest
 * hashes the pass file and the signature covers the manifest. The signing itself is delegated to a
 * SignatureGenerator.
 */
package com.oblera.passbook;

import com.googlecode.totallylazy.Callable1;
import com.googlecode.totallylazy.Files;
import com.googlecode.totallylazy.Sequence;
import com.googlecode.totallylazy.Sequences;
import com.googlecode.totallylazy.Strings;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class PassGenerator {

    public static final String DEFAULT_ENCODING = "UTF-8";
    private SignatureGenerator signatureGenerator;
    private File passStoreDirectory;

    public PassGenerator(String p12File, String password) {
        this(new File("."), p12File, password);
    }

    /**
     * Unlike the other constructors, this one neither checks nor creates the store directory.
     */
    public PassGenerator(SignatureGenerator signatureGenerator) {
        this.signatureGenerator = signatureGenerator;
        this.passStoreDirectory = new File(".");
    }

    public PassGenerator(File passStoreDirectory, String p12File, String password) {
        this.passStoreDirectory = passStoreDirectory;
        // The boolean result is ignored, so a directory that cannot be created is noticed only
        // when a file is written into it.
        createDirIfNeeded(passStoreDirectory);
        signatureGenerator = new BouncyCastleSignatureGenerator(p12File, password);
    }

    private boolean createDirIfNeeded(File passStoreDirectory) {
        // True only when the directory was absent and mkdirs made it.
        return !passStoreDirectory.exists() && passStoreDirectory.mkdirs();
    }

    public File createPassFile(String content) {
        return createFile("pass.json", content.getBytes(Charset.forName(DEFAULT_ENCODING)));
    }

    public File createFile(String name, byte[] content) {
        File file = emptyFile(name);
        Files.write(content, file, false);
        return file;
    }

    public File emptyFile(String name) {
        // Only builds the path and creates nothing on disk, which lets the zip target reuse it.
        return new File(passStoreDirectory.getAbsolutePath() + File.separator + name);
    }

    public File createManifestFile(File passFile, File... images) {
        StringBuilder manifestContent = new StringBuilder();
        manifestContent.append("{");
        // The pass file is hashed from its text as read back from disk, while images are hashed
        // from raw bytes. An example result is {"pass.json":"<40 hex chars>","icon.png":"<40 hex
        // chars>"}.
        manifestContent.append(quoted("pass.json")).append(":").append(quoted(DigestUtils.shaHex(Strings.toString(passFile))));
        // A comma is added only when image entries follow, so a pass with no images gives a
        // single-entry object.
        manifestContent.append(images.length > 0 ? "," : "");
        Sequence<String> imageEntries = Sequences.sequence(images).map(toManifestEntry());
        String imagesString = StringUtils.join(imageEntries.toArray(new String[0]), ",");
        manifestContent.append(imagesString);
        manifestContent.append("}");
        try {
            return createFile("manifest.json", manifestContent.toString().getBytes(DEFAULT_ENCODING));
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Cannot create a manifest file", e);
        }
    }

    private Callable1<File, String> toManifestEntry() {
        return new Callable1<File, String>() {
            @Override
            public String call(File file) throws Exception {
                // Each entry has the form "name":"sha1hex", with the digest taken over the file's
                // bytes.
                return quoted(file.getName()) + ":" + quoted(DigestUtils.shaHex(FileUtils.readFileToByteArray(file)));
            }
        };
    }

    private static String quoted(String name) {
        return "\"" + name + "\"";
    }

    public File createSignature(File manifest) {
        try {
            // The signed bytes are the manifest's text re-encoded as UTF-8.
            byte[] content = Strings.toString(manifest).getBytes(DEFAULT_ENCODING);
            byte[] signatureContent = signatureGenerator.generate(content);
            return createFile("signature", signatureContent);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create signature", e);
        }
    }

    public File generatePass(String passPackageName, String passFileContent, File... images) {
        File passFile = createPassFile(passFileContent);
        File manifest = createManifestFile(passFile, images);
        File signature = createSignature(manifest);
        // Images come first, then pass.json, manifest.json and signature, and this array order
        // becomes the entry order in the archive.
        File[] files = Sequences.sequence(images).add(passFile).add(manifest).add(signature).toArray(new File[0]);
        File zip = ObleraFileUtils.zip(emptyFile(passPackageName), files);
        // Every file placed in the archive is deleted afterwards, including the caller's image
        // files. Delete results are not checked.
        delete(files);
        return zip;
    }

    private void delete(File... files) {
        // realise forces the lazy sequence, so the deletions actually run.
        Sequences.sequence(files).map(delete()).realise();
    }

    private Callable1<File, Boolean> delete() {
        return new Callable1<File, Boolean>() {
            @Override
            public Boolean call(File file) throws Exception {
                return file.delete();
            }
        };
    }

}
