package com.ralbetec.ads.device;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * The keys kept in AdsUtil.getAppDir: the device's RSA pair that AdRequest's GetKeyTask writes
 * (private.key as PKCS#8, public.key as X.509), and the key that the ad network issued in the key
 * exchange (android_private.key, PKCS#8), which signs every request. A missing or unreadable key
 * is logged and gives null.
 */
public final class CryptoHelper {

    public static PrivateKey getPrivateKey(Context context) {
        return readPrivateKey(context, "private.key");
    }

    public static PublicKey getPublicKey(Context context) {
        try {
            return KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(readKeyFile(context, "public.key")));
        } catch (GeneralSecurityException | IOException e) {
            Log.e("CryptoHelper", "public.key: " + e);
            return null;
        }
    }

    public static PrivateKey getSecretKey(Context context) {
        return readPrivateKey(context, "android_private.key");
    }

    /**
     * RSA decryption with the device's private key; gives the AES key text the network sent.
     */
    public static String decrypt(byte[] data, PrivateKey privateKey) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            return new String(cipher.doFinal(data), "UTF-8");
        } catch (GeneralSecurityException | IOException e) {
            Log.e("CryptoHelper", "decrypt: " + e);
            return null;
        }
    }

    private static PrivateKey readPrivateKey(Context context, String name) {
        try {
            return KeyFactory.getInstance("RSA").generatePrivate(
                    new PKCS8EncodedKeySpec(readKeyFile(context, name)));
        } catch (GeneralSecurityException | IOException e) {
            Log.e("CryptoHelper", name + ": " + e);
            return null;
        }
    }

    private static byte[] readKeyFile(Context context, String name) throws IOException {
        return Files.readAllBytes(new File(AdsUtil.getAppDir(context), name).toPath());
    }
}
