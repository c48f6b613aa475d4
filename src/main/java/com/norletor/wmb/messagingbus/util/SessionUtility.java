/*
 * Parses and normalizes colon-prefixed session ids, builds JSON keys from a session id and sender,
 * and computes jittered retry delays in milliseconds. Both backoff methods read one static
 * randomizer, so setRandomizer changes the randomness of every later call in the process.
 */
package com.norletor.wmb.messagingbus.util;

import com.norletor.wmb.messagingbus.model.SessionKey;

public class SessionUtility {
	private static Randomizer randomizer = new RealRandomizer();

	private SessionUtility() {
	}

	public static boolean isGroupSession(String sessionId) {
		// The match is case-insensitive and can be anywhere in the id, so "Group:x" and
		// "mygroupchat" both count.
		return sessionId.toLowerCase().contains("group");
	}

	public static String extractSessionIdentifer(String sessionId) {
		// This check is case-sensitive: "group:a" is returned whole, but "Group:a" becomes "a".
		// Otherwise "p:a:b" becomes "a", and an id with no colon is returned unchanged.
		if (!sessionId.contains("group:")) {
			final String[] splitOnColon = sessionId.split(":");
			if (splitOnColon.length > 1) {
				sessionId = splitOnColon[1];
			}
		}
		return sessionId;
	}

	public static String extractSessionPrefix(String sessionId) {
		return sessionId.split(":")[0];
	}

	public static String getKey(String sessionId, String sender) {
		SessionKey sessionKey = new SessionKey(sessionId, sender);
		return JsonUtility.serialize(sessionKey);
	}

	public static String prefixSessionId(String sessionId) {
		// ids without any prefix are treated as adhoc sessions
		final String[] splitOnColon = sessionId.split(":");
		// "abc" becomes "adhoc:abc" and "chat:abc" is unchanged; split drops trailing empty parts,
		// so "abc:" also gets the prefix.
		return splitOnColon.length == 1 ? "adhoc:" + sessionId : sessionId;
	}

	public static boolean prefixValidation(String sessionId) {
		return extractSessionPrefix(sessionId).equals("adhoc");
	}

	public static void setRandomizer(Randomizer random) {
		randomizer = random;
	}

	public static long getInitialBackoff() {
		// The random value is clamped to 0..1, so variance lies in -0.5..0.5.
		double random = Math.max(0.0, Math.min(1.0, randomizer.random()));
		double variance = (2.0 * factor * random) - factor;

		double initial = 2 * 1000.0;
		// The result is 2000 ms plus or minus 1000: random 0 gives 1000 and random 1 gives 3000.
		return (long) (initial * variance) + (long) initial;
	}

	public static long getNextBackoff(long lastBackoff) {
		double random = Math.max(0.0, Math.min(1.0, randomizer.random()));
		double variance = (2.0 * factor * random) - factor;

		double capped = 45 * 1000.0;
		double increment = 10 * 1000.0;

		long jitter = (long) (increment * variance);
		// Each step adds 10000 ms plus jitter in -5000..5000. The cap carries the same jitter, so
		// it lies in 40000..50000. For example, last 2000 with random 0.5 gives 12000.
		return Math.min(lastBackoff + (long) increment + jitter, jitter + (long) capped);
	}

	public interface Randomizer {
		double random();
	}

	public static class RealRandomizer implements Randomizer {
		@Override
		public double random() {
			return Math.random();
		}
	}

	/**
	 * This is the jitter's half-width as a fraction of the base amount.
	 */
	private final static double factor = 0.5;
}
