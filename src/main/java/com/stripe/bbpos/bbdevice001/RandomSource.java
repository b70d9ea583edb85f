package com.stripe.bbpos.bbdevice001;

import java.security.SecureRandom;
import java.util.Random;

class RandomSource {

	private static Random random = new SecureRandom(); // shared generator used to overwrite memory

	static void fillRandom(byte[] b) {
		random.nextBytes(b);
	}

}
