/*
 * Declares setup from a BigInteger with a random source and from an encoded key, plus value and
 * readiness queries.
 */
package unnamed;

import java.math.BigInteger;
import java.security.SecureRandom;

public interface RandomizedKeyProvider {

    public void init(BigInteger p, SecureRandom secureRandom);

    public void setup(BigInteger b, BigInteger p, byte[] encodedKey);

    public BigInteger getValue();

    public boolean isReady();

}
