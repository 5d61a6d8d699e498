/*
 * Stand-in for the "Crypto" security provider of the old Android host, which the app's AesCipher
 * asks for (SecureRandom.getInstance("SHA1PRNG", "Crypto")) and which Robolectric's SDK 35 lacks.
 * It is not part of the app: the start and the tests call install() before the app runs.
 * SecureRandom.SHA1PRNG hands on to the JDK's SHA1PRNG, which gives the same output for the same
 * seed when it is seeded before first use.
 */
package hostprovider;

import java.security.Provider;
import java.security.Security;

public class CryptoProvider extends Provider {

    public CryptoProvider() {
        super("Crypto", 1.0, "Stand-in for the old Android host's Crypto provider (SHA1PRNG)");
        put("SecureRandom.SHA1PRNG", "sun.security.provider.SecureRandom");
    }

    /** Adds the provider once; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider("Crypto") == null) {
            Security.addProvider(new CryptoProvider());
        }
    }
}
