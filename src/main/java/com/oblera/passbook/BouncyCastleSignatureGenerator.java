/*
 * Produces a detached CMS/PKCS#7 signature over arbitrary bytes, using the first key and
 * certificate found in a PKCS#12 classpath resource. The constructor loads the store through
 * getKeyStore and configures a single SHA1withRSA signer that embeds its certificate. generate
 * reuses that configured generator on every call. Failures in either stage are rethrown as
 * unchecked RuntimeExceptions.
 */
package com.oblera.passbook;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.DEROutputStream;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.CMSTypedData;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.Store;

public class BouncyCastleSignatureGenerator implements SignatureGenerator {

    static {
        // Registers the provider once per class load, under the name "BC" that the signer builder
        // requests below.
        Security.addProvider(new BouncyCastleProvider());
    }

    private CMSSignedDataGenerator generator;

    public BouncyCastleSignatureGenerator(String p12File, String password) {
        try {
            char[] passwordChars = password.toCharArray();
            KeyStore keyStore = getKeyStore(p12File, passwordChars);
            // Only the first alias is used. An empty store makes nextElement throw
            // NoSuchElementException, which is wrapped below.
            String alias = keyStore.aliases().nextElement();
            PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, passwordChars);
            X509Certificate certificate = (X509Certificate) keyStore.getCertificate(alias);
            List<X509Certificate> certificates = new ArrayList<X509Certificate>();
            certificates.add(certificate);
            Store certificatesStore = new JcaCertStore(certificates);
            generator = new CMSSignedDataGenerator();
            // A direct signature adds no signed attributes, so the signature covers the content
            // digest alone.
            JcaSimpleSignerInfoGeneratorBuilder builder = new JcaSimpleSignerInfoGeneratorBuilder().setProvider("BC").setDirectSignature(true);
            generator.addSignerInfoGenerator(builder.build("SHA1withRSA", privateKey, certificate));
            generator.addCertificates(certificatesStore);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create signature generator", e);
        }

    }

    public KeyStore getKeyStore(String p12File, char[] passwordChars) throws KeyStoreException {
        // The name is resolved on the classpath, not the file system. A missing resource gives
        // null, and KeyStore.load then yields an empty store.
        InputStream p12FileStream = ObleraFileUtils.loadFileAsStream(p12File);
        KeyStore keyStore = KeyStore.getInstance("pkcs12");

        try {
            keyStore.load(p12FileStream, passwordChars);
        } catch (Exception e) {
            throw new RuntimeException("Cannot load key store", e);
        } finally {
            IOUtils.closeQuietly(p12FileStream);
        }
        return keyStore;
    }

    @Override
    public byte[] generate(byte[] content) {
        try {
            CMSTypedData message = new CMSProcessableByteArray(content);
            // Passing false leaves the content out of the result, so a verifier must supply the
            // same bytes separately.
            CMSSignedData signedData = generator.generate(message, false);
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            DEROutputStream derOutputStream = new DEROutputStream(outputStream);
            // The encoding is parsed and written back in DER form.
            derOutputStream.writeObject(ASN1Object.fromByteArray(signedData.getEncoded()));
            derOutputStream.close();
            return outputStream.toByteArray();
        } catch (Exception e) {
            throw new RuntimeException("Cannot generate PKCS#7 detached signature", e);
        }
    }
}
