// Stand-in for androidx.security:security-crypto's EncryptedFile (not served): the whole file is
// AES/GCM-encrypted with the MasterKey; a random 12-byte IV leads the file.
package androidx.security.crypto;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

public final class EncryptedFile {
    public enum FileEncryptionScheme { AES256_GCM_HKDF_4KB }

    private final File file;
    private final MasterKey masterKey;

    EncryptedFile(File file, MasterKey masterKey) {
        this.file = file;
        this.masterKey = masterKey;
    }

    public InputStream openFileInput() throws GeneralSecurityException, IOException {
        byte[] data;
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            data = buffer.toByteArray();
        }
        if (data.length < 12) {
            throw new IOException("not an encrypted file: " + file);
        }
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // Unlike the library's streaming AES-GCM-HKDF format, the file in this stub is a 12-byte
        // GCM nonce followed by one ciphertext of the whole content, decrypted in full at open, so
        // neither can read the other's files.
        cipher.init(Cipher.DECRYPT_MODE, masterKey.key, new GCMParameterSpec(128, data, 0, 12));
        return new java.io.ByteArrayInputStream(cipher.doFinal(data, 12, data.length - 12));
    }

    public OutputStream openFileOutput() throws GeneralSecurityException, IOException {
        if (file.exists()) {
            throw new IOException("output file already exists: " + file);
        }
        final byte[] iv = new byte[12];
        new SecureRandom().nextBytes(iv);
        final Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, masterKey.key, new GCMParameterSpec(128, iv));
        // Nothing reaches the file until close, unlike the library's stream.
        return new ByteArrayOutputStream() {
            private boolean closed;

            @Override
            public void close() throws IOException {
                if (closed) {
                    return;
                }
                closed = true;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    out.write(iv);
                    out.write(cipher.doFinal(toByteArray()));
                } catch (GeneralSecurityException e) {
                    throw new IOException(e);
                }
            }
        };
    }

    public static final class Builder {
        private final File file;
        private final MasterKey masterKey;

        public Builder(Context context, File file, MasterKey masterKey, FileEncryptionScheme scheme) {
            this.file = file;
            this.masterKey = masterKey;
        }

        public EncryptedFile build() {
            return new EncryptedFile(file, masterKey);
        }
    }
}
