/*
 * Wraps the Android key store for an RSA pair kept under a caller-chosen alias: createRSAKeyPair
 * generates a 2048-bit pair with a one-year self-signed certificate, isRSAKeyPairGenerated looks
 * for the alias, and getPublicKey and getPrivateKey reload the store on each call. decryptData
 * applies RSA with PKCS#1 v1.5 padding, and verifySignature checks SHA1withRSA signatures given as
 * hex. The lookup and check helpers log failures and return null or false instead of throwing,
 * while decryptData passes its exceptions to the caller. The class is abstract and leaves the task
 * behaviour to subclasses.
 */
package com.solraria.ContiSIMService.hce;

import android.annotation.SuppressLint;
import android.content.Context;
import android.security.KeyPairGeneratorSpec;
import android.util.Log;

import com.logging.util.Logger;
import com.solraria.ContiSIMService.worker.SecureElementTask;
import com.solraria.car.control.tools.HexStringConverter;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.Calendar;
import java.util.Enumeration;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Base class to generate and use the RSA key pair in the Android key store.
 * 
 */
@SuppressLint("NewApi")
public abstract class CardletKeyStore implements SecureElementTask {

	/**
	 * TAG for Logging.
	 */
	private static final String TAG = CardletKeyStore.class.getSimpleName();
	/**
	 * Needed by KeyPairGeneratorSpec.Builder and for the package name in the certificate subject.
	 */
	protected Context context;

	public CardletKeyStore(Context ctx) {
		context = ctx;
	}

	/**
	 * Generating inside the AndroidKeyStore provider stores the pair under alias; the returned
	 * KeyPair is only logged. The certificate has serial 1, subject CN=alias, OU=package name, and
	 * is valid from now until one year later. Failures are only logged and leave no entry, so
	 * later lookups return null.
	 */
	protected final void createRSAKeyPair(String alias) {
		try {
			final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
			Calendar startDate = Calendar.getInstance();
			Calendar endDate = Calendar.getInstance();
			endDate.add(Calendar.YEAR, 1);
			
			generator.initialize(new KeyPairGeneratorSpec.Builder(context)
				.setAlias(alias)
				.setSerialNumber(BigInteger.ONE)
				.setSubject(new X500Principal(String.format("CN=%s, OU=%s", alias, context.getPackageName())))
				.setKeySize(2048)
				.setStartDate(startDate.getTime())
				.setEndDate(endDate.getTime())
				.build());
			KeyPair kp = generator.generateKeyPair();
			Logger.log(Log.INFO, TAG, "createRSAKeyPair() KeyPair generated");
			Logger.log(Log.DEBUG, TAG, "createRSAKeyPair() Private Key: " + kp.getPrivate());
			Logger.log(Log.DEBUG, TAG, "createRSAKeyPair() Public Key: " + kp.getPublic());
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.WARN, TAG, "createRSAKeyPair() Could not generate key " + e.getLocalizedMessage());
		} catch (NoSuchProviderException e) {
			Logger.log(Log.WARN, TAG, "createRSAKeyPair() Could not generate key " + e.getLocalizedMessage());
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		}
	}

	protected static boolean isRSAKeyPairGenerated(String alias) {
		boolean isPairGenerated = false;
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			// AndroidKeyStore has to be loaded, with a null parameter, before its aliases or
			// entries can be read.
			ks.load(null);
			Enumeration<String> aliases = ks.aliases();
			while (aliases.hasMoreElements()) {
				String keyAlias = aliases.nextElement();
				// The alias match ignores case; the first match returns true, while no match or
				// any key store error returns false.
				if (keyAlias != null && keyAlias.equalsIgnoreCase(alias)) {
					Logger.log(Log.INFO, TAG, "isRSAKeyPairGenerated() KeyPair already generated");
					return true;
				}
			}
			Logger.log(Log.WARN, TAG, "isRSAKeyPairGenerated() KeyPair not yet generated");
		} catch (KeyStoreException e) {
			Logger.log(Log.WARN, TAG, "isRSAKeyPairGenerated() Could not list keys " + e.getLocalizedMessage());
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.WARN, TAG, "isRSAKeyPairGenerated() Could not list keys " + e.getLocalizedMessage());
		} catch (CertificateException e) {
			Logger.log(Log.WARN, TAG, "isRSAKeyPairGenerated() Could not list keys " + e.getLocalizedMessage());
		} catch (IOException e) {
			Logger.log(Log.WARN, TAG, "isRSAKeyPairGenerated() Could not list keys " + e.getLocalizedMessage());
		}
		return isPairGenerated;
	}

	/**
	 * Checks a SHA1withRSA signature over data; null data is turned into an IOException and so
	 * into false, and every other failure also gives false, so false does not tell a bad signature
	 * from an error.
	 */
	protected static boolean verifySignature(PublicKey key, byte[] data, String sig) {
		boolean isVerified = false;
		Logger.log(Log.DEBUG, TAG, "verifySignature() Verify signature");
		try {
			if (data == null) {
				throw new IOException("Input String data is null");
			}
			byte[] signature = HexStringConverter.hexStringToByteArray(sig);
			Signature verifier = Signature.getInstance("SHA1WithRSA");
			verifier.initVerify(key);
			verifier.update(data);
			isVerified = verifier.verify(signature);
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.WARN, TAG, "verifySignature() Could not generate key " + e.getLocalizedMessage());
		} catch (InvalidKeyException e) {
			Logger.log(Log.WARN, TAG, "verifySignature() Could not generate key " + e.getLocalizedMessage());
		} catch (SignatureException e) {
			Logger.log(Log.WARN, TAG, "verifySignature() Could not generate key " + e.getLocalizedMessage());
		} catch (IOException e) {
			Logger.log(Log.WARN, TAG, "verifySignature() Could not generate key " + e.getLocalizedMessage());
		}
		return isVerified;
	}

	protected static PublicKey getPublicKey(String alias) {
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			ks.load(null);
			// getEntry gives null for an unknown alias, which fails the instanceof test and
			// returns null; the public key comes from the entry's certificate.
			KeyStore.Entry entry = ks.getEntry(alias, null);
			if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
				Logger.log(Log.WARN, TAG, "getPublicKey() Not an instance of a PrivateKeyEntry");
				return null;
			}
			return ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.WARN, TAG, "getPublicKey() Could not generate key " + e.getLocalizedMessage());
		} catch (KeyStoreException e) {
			Logger.log(Log.WARN, TAG, "getPublicKey() Could not generate key " + e.getLocalizedMessage());
		} catch (CertificateException e) {
			Logger.log(Log.WARN, TAG, "getPublicKey() Could not generate key " + e.getLocalizedMessage());
		} catch (IOException e) {
			Logger.log(Log.WARN, TAG, "getPublicKey() Could not generate key " + e.getLocalizedMessage());
		} catch (UnrecoverableEntryException e) {
			Logger.log(Log.WARN, TAG, "getPublicKey() Could not generate key " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Same lookup as getPublicKey, returning null if the alias is missing or is not a private key
	 * entry.
	 */
	protected static PrivateKey getPrivateKey(String alias) {
		try {
			KeyStore ks = KeyStore.getInstance("AndroidKeyStore");
			ks.load(null);
			KeyStore.Entry entry = ks.getEntry(alias, null);
			if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
				Logger.log(Log.WARN, TAG, "getPrivateKey() Not an instance of a PrivateKeyEntry");
				return null;
			}
			return ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
		} catch (NoSuchAlgorithmException e) {
			Logger.log(Log.WARN, TAG, "getPrivateKey() Could not generate key " + e.getLocalizedMessage());
		} catch (KeyStoreException e) {
			Logger.log(Log.WARN, TAG, "getPrivateKey() Could not generate key " + e.getLocalizedMessage());
		} catch (CertificateException e) {
			Logger.log(Log.WARN, TAG, "getPrivateKey() Could not generate key " + e.getLocalizedMessage());
		} catch (IOException e) {
			Logger.log(Log.WARN, TAG, "getPrivateKey() Could not generate key " + e.getLocalizedMessage());
		} catch (UnrecoverableEntryException e) {
			Logger.log(Log.WARN, TAG, "getPrivateKey() Could not generate key " + e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Unlike the other helpers it declares its exceptions, so callers can react to them, as
	 * verifyAndStoreKey does for BadPaddingException. With this padding and a 2048-bit key the
	 * input must be one 256-byte block and the output is at most 245 bytes.
	 */
	protected static byte[] decryptData(PrivateKey privKey, byte[] data)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {
		Logger.log(Log.INFO, TAG, "decryptData() Decrypt data " + HexStringConverter.byteArrayToHexString(data));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privKey);
		byte[] decodedData = cipher.doFinal(data);
		Logger.log(Log.INFO, TAG, "decryptData() Data decrypted");
		return decodedData;
	}
}
