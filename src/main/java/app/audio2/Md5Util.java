package app.audio2;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes the MD5 of a string and returns it as 32 lowercase hex characters.
 */
public class Md5Util {
    @NonNull
    public static String md5(String input) {
        // Null or empty input gives an empty string, not the digest of nothing.
        if (TextUtils.isEmpty(input))
            return "";

        StringBuilder sb = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bs = md5.digest(input.getBytes());
            sb = new StringBuilder();
            for (byte b : bs) {
                // Masking makes negative bytes 0..255; single digits are padded, so each byte adds
                // exactly two characters.
                int i = b & 0xff;
                String s = Integer.toHexString(i);
                if (s.length() == 1)
                    s = "0" + s;
                sb.append(s);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return sb.toString();
    }
}
