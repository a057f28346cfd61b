/*
 * Joins the strings with no separator, hashes their platform-default bytes with Bouncy Castle's
 * SHA-1 digest and returns the digest as a signed BigInteger in base 16.
 */
package com.cyvarel.tools.security;

import java.math.BigInteger;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;

public class Md5Util {
	public static String getHashcode(String[] objects) {
		String s = StringUtils.join(objects);
		byte[] message = s.getBytes();
		Digest digest = new SHA1Digest();
		digest.update(message, 0, message.length);
		byte[] digestValue = new byte[digest.getDigestSize()];
		digest.doFinal(digestValue, 0);

		return new BigInteger(digestValue).toString(16);
	}
}
