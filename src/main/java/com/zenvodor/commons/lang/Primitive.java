package com.zenvodor.commons.lang;

public class Primitive {

	/**
	 * It prevent null exceptions.
	 * 
	 * 
	 * @param val
	 * @return false for null.
	 */
	public static boolean value(Boolean val) {
		// null and Boolean.FALSE both give false.
		return Boolean.TRUE.equals(val);
	}

	/**
	 * It prevents null exceptions.
	 * 
	 * @param val
	 * @return 0 for null
	 */
	public static long value(Long val) {
		// Callers cannot tell null from 0 after this.
		return (val == null ? 0 : val.longValue());
	}

	/**
	 * It prevents null exceptions.
	 * 
	 * @param val
	 * @return 0 for null
	 */
	public static int value(Integer val) {
		return (val == null ? 0 : val.intValue());
	}

}
