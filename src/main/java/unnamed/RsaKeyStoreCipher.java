/*
 * Supplies the RSA-specific pieces to the CredentialStore base class: the key pair generation
 * spec, the cipher transformation name, and ready-initialised ciphers. createKeySpec describes a
 * self-signed key pair under a fixed alias, valid for one year from the moment it is called.
 * createCipher builds an RSA/ECB/PKCS1Padding cipher from the AndroidOpenSSL provider and
 * initialises it for encryption or decryption with the key it is passed. The base class
 * constructor runs first and receives the context, trading account and user account unchanged.
 */
package unnamed;

import android.content.Context;
import android.security.KeyPairGeneratorSpec;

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
import java.util.Calendar;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * RSA Keystore-backed credential store via the `AndroidOpenSSL`
 * RSA/ECB/PKCS1Padding capabilities.
 */
public class RsaKeyStoreCipher extends CredentialStore {

    public RsaKeyStoreCipher(final Context context,
                             final VeldeFenTradingAccount tradingAccount,
                             final UserAccount userAccount)
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        super(context, tradingAccount, userAccount);
    }

    @Override
    public AlgorithmParameterSpec createKeySpec() {
        // Both calendars start at the current time, and end is then moved forward one year, so a
        // spec built now runs from today until the same date next year.
        final Calendar start = Calendar.getInstance();
        final Calendar end = Calendar.getInstance();
        end.add(Calendar.YEAR, 1);

        final KeyPairGeneratorSpec.Builder specBuilder = new KeyPairGeneratorSpec.Builder(context);
        specBuilder.setAlias("VeldeFen_Trading_v3");
        specBuilder.setSubject(new X500Principal("CN=Acme, O=Acme Aps"));
        // The serial number is always 1, so every certificate generated from this spec carries the
        // same serial.
        specBuilder.setSerialNumber(BigInteger.ONE);
        specBuilder.setStartDate(start.getTime());
        specBuilder.setEndDate(end.getTime());

        return specBuilder.build();
    }

    @Override
    public String getTransformation() {
        return "RSA/ECB/PKCS1Padding";
    }

    /**
     * The transformation and provider are both named explicitly, so getInstance throws
     * NoSuchProviderException if AndroidOpenSSL is absent.
     */
    @Override
    public Cipher createCipher(final boolean encrypting, final Key credentialStoreKey)
            throws InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException,
            NoSuchPaddingException {
        final Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", "AndroidOpenSSL");
        // The same transformation is used in both directions; only the mode differs, so
        // credentialStoreKey must be the key that suits that mode.
        if (encrypting) {
            cipher.init(Cipher.ENCRYPT_MODE, credentialStoreKey);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, credentialStoreKey);
        }
        return cipher;
    }

}
