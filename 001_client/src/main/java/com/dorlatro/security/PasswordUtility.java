/*
 * Encrypts and decrypts the passwords kept in the settings with AES and a key built into the
 * class, turning ciphertext into Base64 text and back. encrypt and decrypt both go through crypt
 * and pass null through unchanged, and decrypt also passes the empty string through.
 */
package com.dorlatro.security;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reversible encryption of the passwords stored in the settings.
 */
public class PasswordUtility
{
	private static Logger logger = LoggerFactory.getLogger(PasswordUtility.class);

	private static final String ALGORITHM = "AES";

	private static final byte[] KEY = "DorlatroSettings".getBytes(StandardCharsets.US_ASCII);

	/**
	 * One helper serves both directions: in ENCRYPT_MODE it Base64-encodes the cipher output, and
	 * otherwise it decodes the plain bytes as UTF-8, so encrypt and decrypt stay symmetric.
	 */
	private static String crypt(int mode, byte[] data) throws GeneralSecurityException
	{
		// Only the algorithm name is given, so the provider's default mode and padding for AES
		// apply; a value encrypted under one setting decrypts only under the same one.
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		cipher.init(mode, new SecretKeySpec(KEY, ALGORITHM));
		return mode == Cipher.ENCRYPT_MODE ? Base64.getEncoder().encodeToString(cipher.doFinal(data))
			: new String(cipher.doFinal(data), StandardCharsets.UTF_8);
	}

	public static String encrypt(String password)
	{
		if (password == null)
			return null;
		try
		{
			return crypt(Cipher.ENCRYPT_MODE, password.getBytes(StandardCharsets.UTF_8));
		}
		catch (GeneralSecurityException e)
		{
			logger.error("Cannot encrypt password", e);
			return password;
		}
	}

	public static String decrypt(String encrypted)
	{
		if (encrypted == null || encrypted.isEmpty())
			return encrypted;
		try
		{
			// Base64 decoding comes first, so a stored value that is not Base64 throws
			// IllegalArgumentException. It is caught below along with cipher failures, and the
			// input comes back unchanged.
			return crypt(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(encrypted));
		}
		catch (GeneralSecurityException | IllegalArgumentException e)
		{
			logger.warn("Cannot decrypt password: " + e.getMessage());
			return encrypted;
		}
	}
}
