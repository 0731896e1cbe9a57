/*
 * Keeps an account's trading password encrypted at rest. An RSA key pair lives in the Android
 * Keystore under one fixed alias, and the Base64 ciphertext sits in UserWorkspaceStore preferences
 * under a key built from the account's username, provider and environment. The constructor loads
 * the keystore and creates the key pair when it is missing. Subclasses choose the cipher through
 * createKeySpec and createCipher, and the factory methods pick a subclass from a transformation
 * name. storeTradingPassword encrypts and saves; readCredentials loads and decrypts.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import com.veldefen.core.trading.VeldeFenTradingAccount;
import com.veldefen.core.trading.TradingProviderInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;

public abstract class CredentialStore {
    public final VeldeFenTradingAccount account;
    public final Context context;
    public final UserAccount keyConfig;
    public final String prefKey;
    public KeyStore keyStore;

    public CredentialStore(final Context context, final VeldeFenTradingAccount account,
                           UserAccount keyConfig)
            throws IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // Checked before use, because buildPrefKey reads the account and every storage call reads
        // the context.
        if (context == null || account == null) {
            throw new NullPointerException("Context and trading account cannot be null");
        }
        this.context = context;
        this.account = account;
        this.keyConfig = keyConfig;
        this.prefKey = buildPrefKey(keyConfig, account);
        // The keystore must be loaded before ensureKeyPair queries it.
        initKeyStore();
        ensureKeyPair();
    }

    public static CredentialStore create(final Context context, final VeldeFenTradingAccount account,
                                         UserAccount keyConfig) throws
            IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        return new RsaCipherProvider(context, account, keyConfig);
    }

    public static CredentialStore createForTransform(final Context context,
                                                     final VeldeFenTradingAccount account,
                                                     UserAccount keyConfig, String transformation) throws
            IOException, InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, CertificateException {
        // Matches exact strings. Blank and unrecognised names go through create, OAEP with SHA-256
        // also gives RsaCipherProvider, and PKCS1 gives RsaKeyStoreCipher.
        if (StringUtils3.isBlank(transformation)) return create(context, account, keyConfig);

        if (transformation.equals("RSA/ECB/OAEPWithSHA-256AndMGF1Padding")) {
            return new RsaCipherProvider(context, account, keyConfig);
        }

        if (transformation.equals("RSA/ECB/PKCS1Padding")) {
            return new RsaKeyStoreCipher(context, account, keyConfig);
        }

        return create(context, account, keyConfig);
    }

    /**
     * Used only when the key pair is missing. The spec's alias has to be the fixed alias that
     * ensureKeyPair and getKeyEntry look up, or the pair is stored under another name.
     */
    public abstract AlgorithmParameterSpec createKeySpec();

    /**
     * Provider and environment names are joined with no separator, so username u1, provider X and
     * environment Live give trading_creds_u1_XLive.
     */
    public final String buildPrefKey(UserAccount keyConfig, VeldeFenTradingAccount account) {
        TradingProviderInfo provider = account.getProvider();
        return "trading_creds_" + account.getTradingUsername() + "_" + provider.getProviderName() +
                provider.getEnvironmentName();
    }

    /**
     * Base64-decodes the input, streams it through a private-key cipher in reads of up to 64
     * bytes, and decodes the result with the platform default charset, which on Android is UTF-8
     * as in encrypt. Both streams are closed even when a read fails.
     */
    public final String decrypt(String raw) throws IOException, InvalidAlgorithmParameterException,
            InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException,
            UnrecoverableEntryException, NoSuchPaddingException {
        Cipher cipher = createCipher(false, getKeyEntry().getPrivateKey());

        CipherInputStream cipherIn = new CipherInputStream(new ByteArrayInputStream(Base64.decode(raw,
                Base64.DEFAULT)), cipher);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] data = new byte[64];
        try {
            int nextChar;
            while ((nextChar = cipherIn.read(data)) != -1) {
                buffer.write(data, 0, nextChar);
            }
        } finally {
            buffer.close();
            cipherIn.close();
        }

        return buffer.toString();
    }

    public final String encrypt(final String password) throws IOException,
            InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableEntryException,
            NoSuchPaddingException {
        // Encrypts with the public key taken from the entry's certificate.
        Cipher cipher = createCipher(true, getKeyEntry().getCertificate().getPublicKey());
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        CipherOutputStream cipherOut = new CipherOutputStream(buffer, cipher);
        try {
            byte[] credBytes = password.getBytes("UTF-8");
            cipherOut.write(credBytes);
        } finally {
            cipherOut.close();
        }

        // Read only after close, because closing the cipher stream finishes the cipher and writes
        // its final output into buffer.
        byte[] bytes = buffer.toByteArray();
        // Base64.DEFAULT inserts line breaks, which decoding with Base64.DEFAULT in decrypt
        // accepts.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * Creates the pair only when the alias is absent, so an existing key and the data already
     * encrypted with it are kept. With the AndroidKeyStore provider, generateKeyPair stores the
     * pair itself, so its return value is not needed.
     */
    public final void ensureKeyPair() throws InvalidAlgorithmParameterException, KeyStoreException,
            NoSuchAlgorithmException, NoSuchProviderException {
        if (!keyStore.containsAlias("VeldeFen_Trading_v3")) {
            AlgorithmParameterSpec keySpec = createKeySpec();
            KeyPairGenerator generator =
                    KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA,
                            "AndroidKeyStore");

            generator.initialize(keySpec);
            generator.generateKeyPair();
        }
    }

    public abstract String getTransformation();

    public abstract Cipher createCipher(boolean encrypt, Key key)
            throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, NoSuchProviderException, NoSuchPaddingException;

    public KeyStore.PrivateKeyEntry getKeyEntry() throws KeyStoreException,
            NoSuchAlgorithmException, UnrecoverableEntryException {
        // Keystore entries take no password, hence the null protection parameter. A missing alias
        // yields null here, and encrypt and decrypt then throw a NullPointerException.
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry("VeldeFen_Trading_v3", null);
    }

    public final void initKeyStore() throws IOException, KeyStoreException, NoSuchAlgorithmException,
            CertificateException {
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        // Loading with null parameters opens the AndroidKeyStore, which needs no stream or
        // password.
        keyStore.load(null);
    }

    public final String loadStoredValue() {
        SharedPreferences prefs = new UserWorkspaceStore(this.context, keyConfig).getPreferences();
        return prefs.getString(prefKey, null);
    }

    /**
     * Returns null when nothing is stored or when decryption throws; the exception is only
     * printed.
     */
    public final String readCredentials() {
        String result = loadStoredValue();
        if (result == null) return null;

        String creds = null;
        try {
            creds = decrypt(result);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return creds;
    }

    /**
     * Deletes the key pair but leaves the stored ciphertext, which can then no longer be
     * decrypted, so readCredentials returns null.
     */
    public boolean removeKey() {
        boolean result = false;
        try {
            keyStore.deleteEntry("VeldeFen_Trading_v3");
            result = true;
        } catch (KeyStoreException e) {
            e.printStackTrace();
        }

        return result;
    }

    public final void clearStored() {
        SharedPreferences prefs = new UserWorkspaceStore(this.context, keyConfig).getPreferences();
        // commit writes synchronously before returning.
        prefs.edit().remove(prefKey).commit();
    }

    /**
     * Blank passwords are skipped, and failures are only printed, so nothing may be saved.
     */
    public final void storeTradingPassword() {
        if (!StringUtils3.isBlank(account.getTradingPassword())) {
            try {
                storeEncrypted(encrypt(account.getTradingPassword()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Overwrites any earlier value stored under prefKey.
     */
    public final void storeEncrypted(String raw) {
        SharedPreferences prefs =
                new UserWorkspaceStore(context, keyConfig).getPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, raw);
        editor.commit();
    }
}
