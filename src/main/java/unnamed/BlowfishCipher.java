/*
 * Static helpers that encrypt with Blowfish and decrypt with Blowfish or, failing that, AES, plus
 * Base64 wrappers for passing data as text. Every entry point uses DEFAULT_KEY when the key is
 * null or empty. All but decrypt report failure by returning null rather than throwing.
 */
package unnamed;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public abstract class BlowfishCipher {
    public static final byte[]	 DEFAULT_KEY	            = "REPLACE_WITH_KEY".getBytes();

    /**
     * Tries Blowfish first and, on any exception, retries the same key and input as AES; returns
     * null only when both attempts throw.
     */
    public static byte[] decryptWithFallback(byte[] key, byte[] input)
    {
        try
        {
            return decrypt(key, input, "BLOWFISH");
        }
        catch (Exception ex1)
        {
            ex1.printStackTrace();
            try
            {
                return decrypt(key, input, "AES");
            }
            catch (Exception ex2)
            {
                ex2.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null for a null string or one that Base64.decode rejects, and then no cipher is
     * tried.
     */
    public static byte[] decryptBase64(byte[] key, String str)
    {
        if (str == null) {
            return null;
        }
        byte[] token;
        try
        {
            token = Base64.decode(str, Base64.DEFAULT);
        }
        catch (Exception ex)
        {
            return null;
        }
        return decryptWithFallback(key, token);
    }

    /**
     * modeName is both the key algorithm and the Cipher transformation, so the provider's default
     * mode and padding for that algorithm apply; exceptions reach the caller.
     */
    public static byte[] decrypt(byte[] key, byte[] input, String modeName)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException
    {
        SecretKeySpec skey;
        if ((key != null) && (key.length != 0))
        {
            skey = new SecretKeySpec(key, modeName);
        }
        else
        {
            skey = new SecretKeySpec(DEFAULT_KEY, modeName);
        }
        Cipher cipher = Cipher.getInstance(modeName);
        cipher.init(Cipher.DECRYPT_MODE, skey);
        return cipher.doFinal(input);
    }

    /**
     * Always uses Blowfish, the same transformation as the first attempt in decryptWithFallback,
     * so that method reverses this output when given the same key.
     */
    public static byte[] encrypt(byte[] key, byte[] input)
    {
        SecretKeySpec skey;
        if ((key != null) && (key.length != 0))
        {
            skey = new SecretKeySpec(key, "BLOWFISH");
        }
        else
        {
            skey = new SecretKeySpec(DEFAULT_KEY, "BLOWFISH");
        }
        try
        {
            Cipher cipher = Cipher.getInstance("BLOWFISH");
            cipher.init(Cipher.ENCRYPT_MODE, skey);
            return cipher.doFinal(input);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    public static String encryptToBase64(byte[] key, byte[] input)
    {
        byte[] token = encrypt(key, input);
        if (token == null) {
            return null;
        }
        return Base64.encodeToString(token, Base64.DEFAULT);
    }
}
