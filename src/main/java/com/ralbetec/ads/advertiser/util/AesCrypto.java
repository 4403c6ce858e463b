/*
 * Encrypts and decrypts strings with AES and exchanges ciphertext as Base64 without line breaks.
 * All methods share one static SecretKeySpec. setKey replaces it with the bytes of a string, and
 * the CBC methods call setKey themselves, so after any CBC call the ECB methods use the key the
 * CBC methods derived. The CBC pair derives both key and IV from the same fixed passphrase, which
 * makes decryptCbc the inverse of encryptCbc. Failures come back as an empty string rather than an
 * exception, except for the runtime cases noted in the CBC methods.
 */
package com.ralbetec.ads.advertiser.util;

import android.annotation.SuppressLint;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCrypto {
    /**
     * Null until setKey runs, so decryptEcb called first fails inside its try block and returns
     * "".
     */
    private static SecretKeySpec key;

    public static void setKey(String _key) {
        // AES accepts only 16-, 24- or 32-byte keys. getBytes uses the platform charset, so a
        // 32-character ASCII string gives a 32-byte AES-256 key. Other lengths are accepted here
        // and fail later in Cipher.init. A null argument throws here.
        byte[] bKey = _key.getBytes();
        AesCrypto.key = new SecretKeySpec(bKey,"AES");
    }

    @SuppressLint("TrulyRandom")
    private static String encryptEcb(String strToEncrypt) {
        // Stays "" if any step throws, because the catch block swallows every Exception.
        String encryptedString = "";
        try {
            final Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, AesCrypto.key);
            final byte[] encryptedBytes = cipher.doFinal(strToEncrypt.getBytes("UTF-8"));
            encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
        } catch (final Exception e) {
            System.out.println("Error while encrypting: " + e.toString());
        }
        return encryptedString;
    }

    public static String decryptEcb(String strToDecrypt) {
        String decryptedString = "";
        try {
            // With NoPadding, the Base64-decoded input must be a whole number of 16-byte blocks,
            // or doFinal throws and the result stays "".
            final Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, AesCrypto.key);
            final byte[] decryptedBytes = cipher.doFinal(Base64.decode(strToDecrypt, Base64.NO_WRAP));
            // Decodes the bytes with the platform default charset.
            decryptedString = new String(decryptedBytes);
        } catch (final Exception e) {
            System.out.println("Error while decrypting: " + e.toString());
        }
        return decryptedString;
    }
    
    /*
     * AES256 CBC Mode
     */
    private static String encryptCbc(String strToEncrypt) {
    	String encryptedString="";
    	try {
			
			// The same derivation is repeated in decryptCbc, and the two copies must stay
			// identical for decryption to invert encryption.
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			String apKey = "YOUR_KEY_PASSPHRASE";
			byte[] bytes = digest.digest(apKey.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				// The 0xff mask stops sign extension: byte -1 gives "ff", whereas without the mask
				// toHexString(-1) would give "ffffffff".
				String hex = Integer.toHexString(0xff & bytes[i]);
				// Pads single-digit values, so byte 0x0a gives "0a", and the 32-byte digest always
				// becomes exactly 64 hex characters.
				if(hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
			// The first 32 hex characters, read as ASCII bytes, form a 32-byte AES-256 key.
			String akey = hexString.substring(0, 32);
			// The IV is the first 16 of those same characters, giving the 16 bytes AES's block
			// size requires. Key and IV depend only on the passphrase, so the same plaintext
			// always encrypts to the same output.
			String ivKey = hexString.substring(0, 16);
			// Overwrites the shared key, which later ECB calls will also use.
			AesCrypto.setKey(akey);
			final byte[] iv = ivKey.getBytes();
			final IvParameterSpec ivspec = new IvParameterSpec(iv);
			
			final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, AesCrypto.key, ivspec);
			final byte[] encryptedBytes = cipher.doFinal(strToEncrypt.getBytes());
			encryptedString = Base64.encodeToString(encryptedBytes, Base64.NO_WRAP);
			AdsLog.debug("PUT: " + strToEncrypt);
			return encryptedString;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
    	return encryptedString;
    }
    
    public static String decryptCbc(String strToDecrypt) {
    	String decryptedString = "";
    	try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");
			String apKey = "YOUR_KEY_PASSPHRASE";
			byte[] bytes = digest.digest(apKey.getBytes("UTF-8"));
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < bytes.length; i++) {
				String hex = Integer.toHexString(0xff & bytes[i]);
				if(hex.length() == 1)
					hexString.append('0');
				hexString.append(hex);
			}
			String akey = hexString.substring(0, 32);
			String ivKey = hexString.substring(0, 16);
			AesCrypto.setKey(akey);
			final byte[] iv = ivKey.getBytes();
			final IvParameterSpec ivspec = new IvParameterSpec(iv);
	    	final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	        cipher.init(Cipher.DECRYPT_MODE, AesCrypto.key, ivspec);
	        // Malformed Base64 makes Base64.decode throw IllegalArgumentException, which none of
	        // the catches below handle, so it escapes to the caller.
	        final byte[] decryptedBytes = cipher.doFinal(Base64.decode(strToDecrypt, Base64.NO_WRAP));
	        decryptedString = new String(decryptedBytes);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
    	return decryptedString;
    }
    
}
