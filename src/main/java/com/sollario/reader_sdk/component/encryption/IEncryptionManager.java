package com.sollario.reader_sdk.component.encryption;

/**
 * Decrypts the images of encrypted editions.
 */
public interface IEncryptionManager {
    /**
     * One image's bytes and the key made from its page guid.
     */
    byte[] decryptImage(byte[] data, byte[] key);
}
