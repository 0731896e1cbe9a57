/*
 * Supplies RSA-OAEP settings to a credential store: a key generation spec for an encrypt/decrypt
 * key pair under a fixed alias, the cipher transformation name, and ciphers already initialised
 * for either direction. The key spec and the cipher both use OAEP padding with SHA-256 as the main
 * digest. The transformation string is written out in both getTransformation and createCipher, so
 * the two must be changed together.
 */
package unnamed;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import com.veldefen.core.trading.VeldeFenTradingAccount;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.MGF1ParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.security.auth.x500.X500Principal;

public class RsaCipherProvider extends CredentialStore {
    public RsaCipherProvider(Context context, VeldeFenTradingAccount tradingAccount, UserAccount chartInfo) throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        super(context, tradingAccount, chartInfo);
    }

    /**
     * OAEP parameters shared by both directions: SHA-256 message digest, MGF1 mask generation with
     * SHA-1, and the default encoding label. Encryption and decryption must use the same
     * parameters or decryption fails.
     */
    public static final OAEPParameterSpec OAEP_SPEC = new OAEPParameterSpec(
            "SHA-256", "MGF1",
            new MGF1ParameterSpec("SHA-1"),
            PSource.PSpecified.DEFAULT
    );

    @Override
    public AlgorithmParameterSpec createKeySpec() {
        KeyGenParameterSpec.Builder builder = new KeyGenParameterSpec.Builder(
                "VeldeFen_Trading_v3",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT);

        // The digests listed here bound what a cipher may use with this key; SHA-256 is the one
        // OAEP_SPEC relies on.
        builder.setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512);
        builder.setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_OAEP);

        // Subject and serial number fill the self-signed certificate generated alongside the key
        // pair.
        builder.setCertificateSubject(new X500Principal("CN=Example, O=Example Co"));
        builder.setCertificateSerialNumber(BigInteger.ONE);
        return builder.build();
    }

    @Override
    public String getTransformation() {
        return "RSA/ECB/OAEPWithSHA-256AndMGF1Padding";
    }

    @Override
    public Cipher createCipher(boolean encrypt, Key key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        // A new Cipher is created on each call, so callers never share cipher state.
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-256AndMGF1Padding");
        if (encrypt)
            cipher.init(Cipher.ENCRYPT_MODE, key, OAEP_SPEC);
        else
            cipher.init(Cipher.DECRYPT_MODE, key, OAEP_SPEC);
        return cipher;
    }
}
