package unnamed;

import cfh.trading.commons.exceptions.AuthenticationException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * <p>
 * Class for calculating hashes of passwords using the SHA-256 algorithm.
 * </p>
 */
public class PasswordHasher
{

	public MessageDigest digest;

	public PasswordHasher() throws NoSuchAlgorithmException
	{
		// Throws if SHA-256 is unavailable.
		digest = MessageDigest.getInstance("SHA-256");
	}

	/**
	 * Gets a digest value as a string of hex digits.
	 * 
	 * @return the digest as a hex string
	 */
	public final synchronized String getDigestHex()
	{
		// Get the digest value
		byte[] digestBytes = digest.digest();
		// digest() also resets the digester, so each hash must feed its input again.
		StringBuffer hexHash = new StringBuffer();

		for (int i = 0; i < digestBytes.length; i++) {
			// The mask turns negative bytes into 128..255 before hex conversion.
			int value = digestBytes[i] & 0xff;

			// Pads to two digits, so 0x0a becomes "0a". SHA-256 always yields 64 characters.
			if (value < 0x10) {
				hexHash.append("0");
			}

			hexHash.append(Integer.toHexString(value));
		}

		// Return the hex hash
		return hexHash.toString();
	}

	/**
	 * Hashes the supplied password and salt using SHA-256.
	 * 
	 * @param password
	 *            the password value to hash
	 * @param salt
	 *            the salt value
	 * @return the hashed version of password and salt
	 */
	public synchronized String hashPassword(String password, String salt) throws AuthenticationException
	{
		// Check the password and salt parameters for null
		if (password == null) {
			// Both methods are synchronized because they share one stateful digester.
			throw new AuthenticationException("Password cannot be null.");
		} else if (salt == null) {
			throw new AuthenticationException("Salt cannot be null.");
		}

		// Make sure that the digester is in a reset state
		digest.reset();

		// Hash the password and the salt
		digest.update(password.getBytes());
		// The salt is hashed after the password, so swapping them changes the hash. getBytes uses
		// the platform default charset.
		digest.update(salt.getBytes());

		// Return the hash value as a hex string
		return getDigestHex();
	}
}
