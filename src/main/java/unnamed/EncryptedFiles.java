/*
 * Reads and writes files with Jetpack Security's EncryptedFile. Each call builds an AES256_GCM
 * master key and uses the AES256_GCM_HKDF_4KB file scheme, and both methods must use the same
 * schemes for a written file to be readable.
 */
package unnamed;

import android.content.Context;

import androidx.security.crypto.EncryptedFile;
import androidx.security.crypto.MasterKey;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

public abstract class EncryptedFiles {
    
    public static byte[] readEncrypted(Context context, File dir, String fileName) throws IOException, GeneralSecurityException {
        MasterKey masterKey;
        
        masterKey = new MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build();
        EncryptedFile encryptedFile = new EncryptedFile.Builder(context,
                new File(dir, fileName),
                masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .build();

        InputStream inputStream = encryptedFile.openFileInput();

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        try {
            // Reads one byte at a time until read returns -1 at end of stream; the caller decodes
            // the bytes, which writeEncrypted stores as UTF-8.
            int nextByte = inputStream.read();
            while (nextByte != -1) {
                outputStream.write(nextByte);
                nextByte = inputStream.read();
            }
        } finally {
            // Closed in finally, so a decryption or read error does not leave the input open.
            inputStream.close();
        }

        byte[] bytes = outputStream.toByteArray();
        outputStream.close();

        return bytes;
    }

    public static void writeEncrypted(Context context, File dir, String fileName, String content) throws IOException, GeneralSecurityException {
        MasterKey masterKey = new MasterKey.Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();

        File file = new File(dir, fileName);
        // Any existing file is removed first because EncryptedFile's openFileOutput throws when
        // the target file already exists.
        FileUtils.deleteRecursively(file);

        EncryptedFile encryptedFile = new EncryptedFile.Builder(
                context,
                file,
                masterKey,
                EncryptedFile.FileEncryptionScheme.AES256_GCM_HKDF_4KB)
                .build();

        byte[] fileContent = content.getBytes(StandardCharsets.UTF_8);
        OutputStream outputStream = encryptedFile.openFileOutput();
        try {
            outputStream.write(fileContent);
            outputStream.flush();
        } finally {
            outputStream.close();
        }
    }
}
