/*
 * Checks PassGenerator whole and step by step: generatePass zips pass.json, a manifest of SHA-1
 * digests, its signature and the images into the store directory, while createPassFile,
 * createManifestFile and createSignature are also called on their own, the last with anonymous
 * SignatureGenerator instances.
 */
package com.oblera.passbook;

import static com.oblera.passbook.BouncyCastleSignatureGeneratorTest.P12;
import static com.oblera.passbook.BouncyCastleSignatureGeneratorTest.PASSWORD;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PassGeneratorTest {

    private static final String JSON = "{\"description\":\"Boarding pass\"}";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File image(String name, String content) throws Exception {
        File image = new File(folder.getRoot(), name);
        FileUtils.writeStringToFile(image, content, "UTF-8");
        return image;
    }

    @Test
    public void generatesASignedPassPackage() throws Exception {
        File store = new File(folder.getRoot(), "store");
        File icon = image("icon.png", "icon bytes");
        File logo = image("logo.png", "logo bytes");

        File zip = new PassGenerator(store, P12, PASSWORD).generatePass("x.pkpass", JSON, icon, logo);

        Map<String, String> entries = ObleraFileUtilsTest.unzip(zip);
        // The TreeMap from unzip gives sorted names, so this asserts exactly these five entries
        // and no others.
        assertEquals(Arrays.asList("icon.png", "logo.png", "manifest.json", "pass.json", "signature"),
                Arrays.asList(entries.keySet().toArray()));
        assertEquals(JSON, entries.get("pass.json"));
        String manifest = entries.get("manifest.json");
        // sha1Hex(String) hashes UTF-8 bytes, which equal the stored bytes here because the icon
        // content is ASCII.
        assertTrue(manifest.contains("\"icon.png\":\"" + DigestUtils.sha1Hex(entries.get("icon.png")) + "\""));
        // The signature is detached over the manifest's UTF-8 bytes and must verify with the
        // single certificate it embeds.
        assertTrue(BouncyCastleSignatureGeneratorTest.verifies(manifest.getBytes("UTF-8"), entries.get("signature").getBytes("ISO-8859-1")));
        // The store ends up holding only the package, and the images passed in are deleted once
        // zipped.
        assertEquals(Arrays.asList(store.list()), Arrays.asList("x.pkpass"));
        assertFalse(icon.exists() || logo.exists());
    }

    @Test
    public void manifestHoldsTheSha1OfEachFile() throws Exception {
        PassGenerator generator = new PassGenerator(folder.getRoot(), P12, PASSWORD);
        File pass = generator.createPassFile(JSON);
        File icon = image("icon.png", "icon bytes");
        String passEntry = "\"pass.json\":\"" + DigestUtils.sha1Hex(JSON) + "\"";

        // The manifest is compact JSON with pass.json first and the other files in argument order;
        // with no extra files it holds pass.json alone.
        assertEquals("{" + passEntry + ",\"icon.png\":\"" + DigestUtils.sha1Hex("icon bytes") + "\"}",
                FileUtils.readFileToString(generator.createManifestFile(pass, icon), "UTF-8"));
        assertEquals("{" + passEntry + "}", FileUtils.readFileToString(generator.createManifestFile(pass), "UTF-8"));

        // Hashing the file's bytes keeps this check independent of the encoding createPassFile
        // uses for the accented character.
        File accented = generator.createPassFile("{\"description\":\"Caf\u00e9\"}");
        assertEquals("{\"pass.json\":\"" + DigestUtils.sha1Hex(FileUtils.readFileToByteArray(accented)) + "\"}",
                FileUtils.readFileToString(generator.createManifestFile(accented), "UTF-8"));
    }

    @Test
    public void signsTheManifestWithTheCallersGenerator() throws Exception {
        File manifest = image("manifest.json", "{\"pass.json\":\"abc\"}");
        // The test reads the signature from a file of this name in the working directory after
        // createSignature runs.
        File signature = new File("signature");
        try {
            // An identity generator makes the signature equal the manifest, showing that the whole
            // manifest goes in and the result is written unchanged.
            new PassGenerator(new SignatureGenerator() {
                @Override
                public byte[] generate(byte[] content) {
                    return content;
                }
            }).createSignature(manifest);
            assertArrayEquals(FileUtils.readFileToByteArray(manifest), FileUtils.readFileToByteArray(signature));
            try {
                // A failing generator must surface as a RuntimeException with this message.
                new PassGenerator(new SignatureGenerator() {
                    @Override
                    public byte[] generate(byte[] content) {
                        throw new IllegalStateException("no key");
                    }
                }).createSignature(manifest);
                fail("Signed without a key");
            } catch (RuntimeException e) {
                assertEquals("Cannot create signature", e.getMessage());
            }
        } finally {
            // Deleted in finally so a failed assertion does not leave the file behind.
            signature.delete();
        }
    }
}
