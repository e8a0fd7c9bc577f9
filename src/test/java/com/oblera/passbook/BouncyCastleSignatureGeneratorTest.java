/*
 * Checks that BouncyCastleSignatureGenerator, built from a PKCS#12 classpath resource and
 * password, makes a detached CMS signature that verifies, and that bad inputs fail in its
 * constructor. PassGeneratorTest reuses P12, PASSWORD and verifies.
 */
package com.oblera.passbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collection;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;
import org.junit.Test;

public class BouncyCastleSignatureGeneratorTest {

    static final String P12 = "passbook-test.p12";
    static final String PASSWORD = "secret";

    /**
     * Parses the signature with the content supplied separately, so it passes only for a detached
     * signature over exactly these bytes; it requires one embedded certificate and checks the
     * first signer against it via the provider named BC.
     */
    static boolean verifies(byte[] content, byte[] signature) throws Exception {
        CMSSignedData signedData = new CMSSignedData(new CMSProcessableByteArray(content), signature);
        // A null selector matches every certificate.
        Collection<?> certificates = signedData.getCertificates().getMatches(null);
        assertEquals(1, certificates.size());
        X509CertificateHolder certificate = (X509CertificateHolder) certificates.iterator().next();
        SignerInformation signer = (SignerInformation) signedData.getSignerInfos().getSigners().iterator().next();
        return signer.verify(new JcaSimpleSignerInfoVerifierBuilder().setProvider("BC").build(certificate));
    }

    @Test
    public void signsDetachedWithTheSignerCertificate() throws Exception {
        byte[] content = "{\"pass.json\":\"abc\"}".getBytes("UTF-8");
        assertTrue(verifies(content, new BouncyCastleSignatureGenerator(P12, PASSWORD).generate(content)));
    }

    @Test
    public void failsOnAWrongPasswordOrAMissingResource() {
        // Both cases must fail the same way, with one message for a wrong password and for a
        // missing resource.
        String[][] cases = {{P12, "wrong"}, {"missing.p12", PASSWORD}};
        for (String[] arguments : cases) {
            try {
                new BouncyCastleSignatureGenerator(arguments[0], arguments[1]);
                fail("Signed with " + arguments[0] + " and " + arguments[1]);
            } catch (RuntimeException e) {
                assertEquals("Cannot create signature generator", e.getMessage());
            }
        }
    }
}
