/* Stand-in for IAIK's JCE provider iaik.security.provider.IAIK: a provider named "IAIK" whose ciphers hand on
   to the JDK's (SunJCE). */
package iaik.security.provider;

import java.security.AlgorithmParameters;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.ShortBufferException;

public class IAIK extends Provider {

    private static final long serialVersionUID = 1L;

    /** The JDK provider the ciphers are taken from. */
    private static final String JDK_PROVIDER = "SunJCE";

    public IAIK() {
        super("IAIK", "1.0", "Stand-in for the IAIK provider (ciphers of the JDK)");
        // Only these two cipher services are registered in this stub. The IAIK provider also
        // offers message digests, signatures, key factories and many more ciphers, so asking
        // "IAIK" for any of those fails here with NoSuchAlgorithmException.
        putService(new CipherService(this, "RSA/ECB/OAEP", "RSA/ECB/OAEPWithSHA-1AndMGF1Padding"));
        putService(new CipherService(this, "DES/CBC/PKCS5Padding", "DES/CBC/PKCS5Padding"));
    }

    /** Installs the provider (once) after the JDK's. */
    public static void addAsJDK14Provider() {
        if (Security.getProvider("IAIK") == null) {
            Security.addProvider(new IAIK());
        }
    }

    /** A cipher of this provider: made as a {@link DelegatingCipher} for the given JDK transformation. */
    private static final class CipherService extends Provider.Service {

        private final String jdkTransformation;

        CipherService(Provider provider, String algorithm, String jdkTransformation) {
            super(provider, "Cipher", algorithm, DelegatingCipher.class.getName(), null, null);
            this.jdkTransformation = jdkTransformation;
        }

        public Object newInstance(Object constructorParameter) throws NoSuchAlgorithmException {
            try {
                return new DelegatingCipher(Cipher.getInstance(jdkTransformation, JDK_PROVIDER));
            } catch (NoSuchPaddingException | java.security.NoSuchProviderException e) {
                throw new NoSuchAlgorithmException(jdkTransformation, e);
            }
        }
    }

    /** Hands every call on to a JDK cipher; mode and padding are fixed by the transformation. */
    private static final class DelegatingCipher extends CipherSpi {

        private final Cipher cipher;

        DelegatingCipher(Cipher cipher) {
            this.cipher = cipher;
        }

        protected void engineSetMode(String mode) throws NoSuchAlgorithmException {
            throw new NoSuchAlgorithmException("Mode is fixed by the transformation: " + cipher.getAlgorithm());
        }

        protected void engineSetPadding(String padding) throws NoSuchPaddingException {
            throw new NoSuchPaddingException("Padding is fixed by the transformation: " + cipher.getAlgorithm());
        }

        protected int engineGetBlockSize() {
            return cipher.getBlockSize();
        }

        protected int engineGetOutputSize(int inputLen) {
            return cipher.getOutputSize(inputLen);
        }

        protected byte[] engineGetIV() {
            return cipher.getIV();
        }

        protected AlgorithmParameters engineGetParameters() {
            return cipher.getParameters();
        }

        protected void engineInit(int opmode, Key key, SecureRandom random) throws InvalidKeyException {
            cipher.init(opmode, key, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        protected void engineInit(int opmode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            cipher.init(opmode, key, params, random);
        }

        protected byte[] engineUpdate(byte[] input, int inputOffset, int inputLen) {
            return cipher.update(input, inputOffset, inputLen);
        }

        protected int engineUpdate(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException {
            return cipher.update(input, inputOffset, inputLen, output, outputOffset);
        }

        protected byte[] engineDoFinal(byte[] input, int inputOffset, int inputLen)
                throws IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, inputOffset, inputLen);
        }

        protected int engineDoFinal(byte[] input, int inputOffset, int inputLen, byte[] output, int outputOffset)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return cipher.doFinal(input, inputOffset, inputLen, output, outputOffset);
        }
    }
}
