package unnamed;

import java.security.MessageDigest;

/**
 * A DigestableKey that contributes nothing; a single shared instance serves every use.
 */
public final class EmptySignature
  implements DigestableKey
{
  public static final EmptySignature INSTANCE = new EmptySignature();

  public static EmptySignature getInstance() {
    return INSTANCE;
  }

  /**
   * Writes no bytes, so the digest is left unchanged.
   */
  @Override
  public void updateDigest(MessageDigest messageDigest) {
  }

  @Override
  public String toString() {
    return "EmptySignature";
  }
}
