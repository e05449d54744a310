package Utility;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Utils {

    /**
     * The bytes' MD5 as lowercase hex, as the server gives it for its files.
     */
    public static String fileByte_MD5Builder(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder md5 = new StringBuilder();
            for (byte b : digest) {
                md5.append(String.format("%02x", b));
            }
            return md5.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
