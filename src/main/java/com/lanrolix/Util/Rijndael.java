/*
 * makeKey builds an opaque session object holding two Bouncy Castle engines with the same key, one
 * set up for encryption and one for decryption. encrypt and decrypt cast that object back and run
 * one block through the matching engine. Only objects returned by makeKey may be passed as
 * sessionKey; anything else fails the cast with ClassCastException.
 */
package com.lanrolix.Util;

import org.bouncycastle.crypto.engines.RijndaelEngine;
import org.bouncycastle.crypto.params.KeyParameter;

/**
 * Rijndael block cipher, one block at a time (StaticObj.getEncrypt/getDecrypt chain the blocks).
 * The block size is given in bytes (16 or 32, as long as the key); the key may be 16, 20, 24, 28
 * or 32 bytes. The cipher itself is Bouncy Castle's RijndaelEngine.
 */
public class Rijndael {

	/** A session key: one engine set up for each direction. */
	private static class SessionKey {
		RijndaelEngine enc;
		RijndaelEngine dec;
	}

	/**
	 * Expands k for blocks of blockSize bytes. Throws IllegalArgumentException for a key or block
	 * size Rijndael does not take.
	 */
	public Object makeKey(byte[] k, int blockSize) {
		SessionKey key = new SessionKey();
		// RijndaelEngine takes the block size in bits, so 16 bytes becomes 128 and 32 becomes 256.
		key.enc = new RijndaelEngine(blockSize * 8);
		key.enc.init(true, new KeyParameter(k));
		key.dec = new RijndaelEngine(blockSize * 8);
		key.dec.init(false, new KeyParameter(k));
		return key;
	}

	/** Encrypts the block at in[inOffset] into out[outOffset]. */
	public void encrypt(byte[] in, int inOffset, byte[] out, int outOffset, Object sessionKey, int blockSize) {
		((SessionKey) sessionKey).enc.processBlock(in, inOffset, out, outOffset);
	}

	/** Decrypts the block at in[inOffset] into out[outOffset]. */
	public void decrypt(byte[] in, int inOffset, byte[] out, int outOffset, Object sessionKey, int blockSize) {
		((SessionKey) sessionKey).dec.processBlock(in, inOffset, out, outOffset);
	}
}
