/*
 * Turns content bytes into signature bytes; PassGenerator uses it to sign the manifest.
 */
package com.oblera.passbook;

public interface SignatureGenerator {
    byte[] generate(byte[] content);
}
