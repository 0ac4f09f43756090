/*
 * Password-hiding helpers. encryptWithSha returns the hex SHA digest of a string. encryptImWithRas
 * encrypts short text with a built-in RSA modulus and exponent, using its own length-prefixed
 * random padding, and returns fixed-width hex. encryptWithRsa loads an X.509 certificate from the
 * app assets, encrypts with its public key under PKCS#1 padding and returns Base64.
 * bytes2HexString is the hex encoder the SHA path uses.
 */
package com.garnonia.mo.im.common.util;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/***
 * Digest <br/>
 * 摘要，加密。
 */
public class Digest {
	private static final String TAG = Digest.class.getSimpleName();

	/**
	 * Encrypt password with SHA.
	 *
	 * @param password
	 *            Password need to encrypt.
	 * @return hex encoded SHA digest, or an empty string on failure
	 */
	public static String encryptWithSha(final String password) {
		String encryptText = "";
		MessageDigest instance;
		try {
			instance = java.security.MessageDigest.getInstance("SHA");
			// getBytes without a charset uses the platform default, so the digest of non-ASCII
			// text depends on that default.
			instance.update(password.getBytes());
			encryptText = bytes2HexString(instance.digest());
		} catch (final NoSuchAlgorithmException e) {
			Log.w(TAG, "Failed to encrypt with SHA.", e);
		}

		return encryptText;
	}

	public static String bytes2HexString(final byte[] bts) {
		final StringBuilder des = new StringBuilder();
		String tmp = null;
		for (int i = 0; i < bts.length; i++) {
			tmp = Integer.toHexString(bts[i] & 0xFF);
			// Each byte becomes exactly two lower-case hex digits: 0x0A gives "a", padded to "0a",
			// so a 20-byte digest always yields 40 characters.
			if (tmp.length() == 1) {
				des.append("0");
			}
			des.append(tmp);
		}
		return des.toString();
	}

	private static final String PUBLICEXPONENT = "10001";// 公钥幂指数:65537
	private static final String PUBLICKEY_TXT = "902A2A36CEE8B1EBE0B33457621A3D36AB1C3ACCD81EB4A105BFBA4161944234233661FD0D968357959E7EC4F8129F58BD56F5F12B2DA2FA18AB53336FAF2BA64A015B20D04F03A703F96AB418987594024897BBF1C0BC84CB86444027B64CAC51E0E54221ED98F5B16CB9108878757FB80522AB7996C83D699E18510B84BB23";// 公钥模
        // 1024
	public static final String CERT_TYPE = "X.509";// 证书格式
	/***
	 * RSA加密 <br/>
	 *
	 * @param strText 加密的密码明文
	 * @return RSA加密后的十六进制文本，不足256位时前补0；明文过长时为null
	 */
	public static String encryptImWithRas(final String strText) {
		String encryptText=null;
		final String publickey = PUBLICKEY_TXT;
		final BigInteger n = new BigInteger(publickey, 16);
		final BigInteger e = new BigInteger(PUBLICEXPONENT, 16);
		// The padded block is as long as the modulus in bytes, e.g. a 1024-bit modulus gives (1024
		// + 7) >> 3 = 128; a null block means the text was too long, and the method then returns
		// null.
		final BigInteger m = consBigInteger(strText, (n.bitLength()+7)>>3);
		if (m != null) {
			BigInteger c = m.modPow(e, n);
			if (c != null) {
				encryptText = c.toString(16).toUpperCase();
				// Hex output drops leading zeros, so the result is left-padded to 256 characters,
				// the hex width of a 128-byte value.
				final int glen = 256 - encryptText.length();
				for (int i = 0; i < glen; i++) {
					encryptText = "0" + encryptText;
				}

			}
		}
		return encryptText;
	}

	private static BigInteger consBigInteger(final String strText, final int len) {
		BigInteger b=null;

		// Two bytes go to the length prefix, so with len 128 at most 126 characters fit; the slen
		// < 100 check below limits the text further to 99, because the prefix has only two digits.
		if (len >= (strText.length()+2))
		{

			final byte []bs = new byte[len];
			int ptr, index;
			int maxIndex = strText.length()-1;
			int slen = strText.length();
			if (slen < 100)
			{
				int i = 0;

				// two decimal digits of the text length, then the text itself
				bs[i++] = (byte) (slen / 10 + '0');
				bs[i++] = (byte) (slen % 10 + '0');
				// Example: "abc" gives bytes '0', '3', 'a', 'b', 'c', then 123 random non-zero
				// bytes fill a 128-byte block.
				for (index=0,ptr=i; (index < slen) && (ptr < len); ptr++, index++)
				{
					bs [ptr] = (byte) strText.codePointAt(index);
				}
				final SecureRandom rng = new SecureRandom();
				final byte[] rb = new byte[len - ptr];
				for (;ptr< len;ptr++)
				{
					// don't allow any zero's in the random bytes
					rb[0] = 0;
					while (rb[0] == 0)
					{
						rng.nextBytes(rb);
					}
					bs[ptr] = rb[0];
				}
				// The first byte is an ASCII digit, below 0x80, so the signed BigInteger
				// constructor always yields a positive value.
				b = new BigInteger(bs);
			}
		}
		return b;
	}

	public static String encryptWithRsa(final Context context, final String httpPswd) {
		String decryptDsPasswd = "";
		try {
			// Any failure, such as a missing asset, leaves the empty string as the result;
			// Base64.DEFAULT output contains line breaks.
			decryptDsPasswd = Base64.encodeToString(encryptByPublicKey(context, httpPswd
					.getBytes(), "keystore.p7b"), Base64.DEFAULT);
		} catch (final Exception e) {
		}
		return decryptDsPasswd;
	}

	public static byte[] encryptByPublicKey(final Context context, final byte[] data, final String certFilePath)
	throws Exception {
		final PublicKey publicKey = getPublicKeyByCertificate(context, certFilePath);

		// PKCS#1 v1.5 padding adds random bytes, so encrypting the same data twice gives different
		// output, and the data must be at least 11 bytes shorter than the key.
		final Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, publicKey);
		return cipher.doFinal(data);
	}

	public static PublicKey getPublicKeyByCertificate(final Context context, final String certPath) throws Exception {
		final Certificate certificate = getCertificateFromAssetP7bFiles(context, certPath);
		final PublicKey publicKey = certificate.getPublicKey();
		return publicKey;
	}

	public static Certificate getCertificateFromAssetP7bFiles(final Context context, final String certPath) throws Exception{
		// generateCertificate reads one certificate from the asset stream, and its public key is
		// the one used for encryption.
		final CertificateFactory factory = CertificateFactory.getInstance(CERT_TYPE);
		final InputStream is = context.getAssets().open(certPath);
		final Certificate certificate = factory.generateCertificate(is);
		is.close();
		return certificate;
	}
}
