/*
 * Hashing and two RSA encryption paths for strings. encryptWithSha returns a lowercase hex SHA
 * digest through bytes2HexString. encryptImWithRas does raw modular exponentiation with a built-in
 * modulus: consBigInteger first packs the text into a modulus-sized integer, and the result comes
 * back as upper-case hex. encryptWithRsa instead uses a public key from an X.509 certificate in
 * the app's assets with the platform Cipher and PKCS#1 padding, returning Base64. The three
 * certificate methods run as a chain from asset file to certificate to key to ciphertext.
 */
package com.garnonia.mo.client.util;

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

public class Digest {
    private static final String TAG = Digest.class.getSimpleName();
    
    public static String encryptWithSha(String value){
        
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            // getBytes uses the platform default charset, so non-ASCII input depends on that
            // charset; a missing algorithm yields an empty string.
            md.update(value.getBytes());
            value = bytes2HexString(md.digest());
        } catch (NoSuchAlgorithmException e) {
            Log.w(TAG, "Failed to encrypt with SHA.", e);
            value = "";
        }
        
        return value;
    }
    
    public static String bytes2HexString(byte[] bts){
        String des="";
        String tmp;
        
        for (int i=0;i<bts.length;i++){   
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff" rather than
            // "ffffffff"; single digits are zero-padded, so 0x0A becomes "0a".
            tmp=(Integer.toHexString(bts[i]&0xFF));   
            
            if (tmp.length()==1){
                des+="0";   
            }
            
            des+=tmp;
        }
        
        return des;
    }
    
    private static final String PUBLICEXPONENT = "10001";

    private static final String PUBLICKEY_TXT = "902A2A36CEE8B1EBE0B33457621A3D36AB1C3ACCD81EB4A105BFBA4161944234233661FD0D968357959E7EC4F8129F58BD56F5F12B2DA2FA18AB53336FAF2BA64A015B20D04F03A703F96AB418987594024897BBF1C0BC84CB86444027B64CAC51E0E54221ED98F5B16CB9108878757FB80522AB7996C83D699E18510B84BB23";
    /**
     * 单点客户端密码加密
     * 
     * @param strText
     *            密码明文
     * @return 加密后的密文
     */
    public static String encryptImWithRas(String strText) {

        final String publickey = PUBLICKEY_TXT;
        BigInteger modulus = new BigInteger(publickey, 16);
        BigInteger exponent = new BigInteger(PUBLICEXPONENT, 16);
        // Modulus length in bytes, rounded up; a 1023-bit modulus gives 128.
        int len = (modulus.bitLength() + 7) >> 3;
        BigInteger integerLength = consBigInteger(strText, len);

        String strCipherText = null;
        // A null from consBigInteger, which happens for text that is too long, makes the method
        // return null.
        if (null != integerLength) {
            BigInteger ciphertext = integerLength.modPow(exponent, modulus);

            if (null != ciphertext) {
                strCipherText = ciphertext.toString(16).toUpperCase();
                // Left-pads the hex to 256 characters (128 bytes), so a shorter value gets leading
                // zeros and results have a fixed width.
                int subLen = 256 - strCipherText.length();
                for (int i = 0; i < subLen; ++i) {
                    strCipherText = "0" + strCipherText;
                }
            }
        }
        return strCipherText;
    }

    private static BigInteger consBigInteger(String strText, int outputlen) {
        BigInteger result = null;
        // Needs room for the two length digits plus the text, and the text must be under 100
        // characters; otherwise the result stays null.
        if (outputlen >= strText.length() + 2) {
            byte ba[] = new byte[outputlen];
            int templen = strText.length();
            if (templen < 100) {
                // 前两位为明文长度的ASCII数字
                ba[0] = 0x30;
                ba[1] = 0x30;
                ba[0] += (byte) (templen / 10);
                ba[1] += (byte) (templen % 10);
                templen = 0;
                int ba_offset = 2;
                for (; templen < strText.length() && outputlen > 0; templen++, ba_offset++) {
                    // The cast keeps only the low 8 bits of each code point, so only characters
                    // below U+0100 survive unchanged.
                    ba[ba_offset] = (byte) strText.codePointAt(templen);
                }
                // 剩余部分以非零随机字节填充
                SecureRandom rng = new SecureRandom();
                byte[] x = new byte[outputlen - ba_offset];
                // Each pass refills all of x but uses only x[0], redrawing until it is non-zero,
                // so the padding never contains a zero byte.
                while (ba_offset < outputlen) {
                    x[0] = 0;
                    while (x[0] == 0) {
                        rng.nextBytes(x);
                    }
                    ba[ba_offset] = x[0];
                    ba_offset++;
                }

                result = new BigInteger(ba);
            }
        }
        return result;
    }    
    
    /**
     * @Title: 使用RSA加密
     * @param ctx
     *            上下文
     * @param strText
     *            输入
     * @return Base64字符串
     */
    public static String encryptWithRsa(Context ctx, String strText) {

        String strText64 = "";
        try {
            // Base64.DEFAULT inserts line breaks and ends with a newline. Any failure, such as a
            // missing asset or input too long for the key, leaves the empty string.
            strText64 = Base64.encodeToString(encryptByPublicKey(ctx, strText.getBytes(), "keystore.p7b"), Base64.DEFAULT);
        } catch (Exception e) {}

        return strText64;

    }

    /**
     * @Title: 使用公钥文件加密数据
     * @param ctx
     *            上下文
     * @param bs
     *            输入
     * @param pubPathFile
     *            密钥证书文件（放在asset目录下）
     * @return 加密数据
     * @throws Exception
     */
    public static byte[] encryptByPublicKey(Context ctx, byte[] bs, String pubPathFile)
            throws Exception {
        PublicKey publicKey;
        publicKey = getPublicKeyByCertificate(ctx, pubPathFile);

        // 对数据加密
        Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return cipher.doFinal(bs);
    }
    
    /**
     * @Title: 获取公钥（根据证书文件路径）
     * @param pubPathFile
     *            证书文件路径（放在asset目录下）
     * @return 公钥
     * @throws Exception
     */
    public static PublicKey getPublicKeyByCertificate(Context ctx, String pubPathFile)
            throws Exception {
        // 加载证书文件
        Certificate certificate = getCertificateFromAssetP7bFiles(ctx, pubPathFile);
        PublicKey publicKey = certificate.getPublicKey();
        return publicKey;
    }
    
    /**
     * @Title: 获取证书
     * @param ctx
     *            上下文
     * @param pubPathFile
     *            证书文件路径（放在asset目录下）
     * @return 证书对象
     * @throws Exception
     */
    public static Certificate getCertificateFromAssetP7bFiles(Context ctx, String pubPathFile)
            throws Exception {
        CertificateFactory certificateFactory = CertificateFactory
                .getInstance(Digest.CERT_TYPE);
        // Opens the file by relative name from the APK's assets directory, for example
        // "keystore.p7b".
        InputStream inputStream = ctx.getAssets().open(pubPathFile);
        Certificate certificate = certificateFactory.generateCertificate(inputStream);
        inputStream.close();
        return certificate;
    }
    
    // 证书类型
    public static final String CERT_TYPE = "X.509";
}
