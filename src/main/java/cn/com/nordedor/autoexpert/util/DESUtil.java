/*
 * Encrypts text with DES/ECB/PKCS5Padding and returns the result as single-line Base64.
 */
package cn.com.nordedor.autoexpert.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加密（DES/ECB/PKCS5Padding，密钥取key的UTF-8字节前8位），结果为不换行的Base64：
 * 放在表单字段和请求头（User-Agent/apptoken）里，不能带换行
 */
public class DESUtil {

    public static String encryptDES(String plain, String key) throws Exception {
        // A key shorter than 8 UTF-8 bytes makes DESKeySpec throw InvalidKeyException. That
        // failure, like every other one here, propagates to the caller.
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("UTF-8")));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, secretKey);
        // PKCS5 padding rounds up to whole 8-byte blocks. A 5-byte plaintext gives 8 bytes (12
        // Base64 chars), and an 8-byte plaintext gives 16 bytes.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
