package com.sollario.reader_sdk.component.encryption;

import android.net.Uri;
import android.text.TextUtils;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.content.BaseManager;
import com.sollario.reader_sdk.component.object.content.ContentException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Page images of an encrypted edition are AES encrypted with a key made from their page's guid.
 */
public class PSEncryptionManager extends BaseManager implements IEncryptionManager {
    private static final String TAG = "PS_" + "PSEncryptionManager";

    public PSEncryptionManager(IReaderManager readerManager) {
        super(readerManager);
    }

    /** The key of a page: the MD5 digest of its guid. */
    public static byte[] getDecryptionKey(String pageGuid) {
        try {
            // MD5 yields 16 bytes, the length of an AES-128 key, so the digest serves as the key
            // as it is. A null guid ends in null here.
            return MessageDigest.getInstance("MD5").digest(pageGuid.getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.EXCEPTION, TAG, t));
            return null;
        }
    }

    /** The page guid of an image address: its last path segment less the extension. */
    public static String getPageGuidFromUri(String uri) {
        String segment = Uri.parse(uri).getLastPathSegment();
        // An address with no path segment comes back whole.
        if (TextUtils.isEmpty(segment)) return uri;
        int dot = segment.indexOf('.');
        // Cuts at the first dot: "abc.jpg" and "abc.tar.gz" both give "abc". A segment starting
        // with a dot is kept whole.
        return dot > 0 ? segment.substring(0, dot) : segment;
    }

    @Override
    public byte[] decryptImage(byte[] data, byte[] key) {
        try {
            // ECB takes no IV, so the key alone decrypts; the data must be whole 16-byte blocks.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Throwable t) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.INVALID_IMAGE, TAG, t));
            // On failure the input comes back unchanged, so the result alone doesn't show whether
            // it was decrypted.
            return data;
        }
    }
}
