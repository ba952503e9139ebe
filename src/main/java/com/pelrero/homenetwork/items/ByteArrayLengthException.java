/*
 * Checked exception whose only state is the detail message passed to Exception.
 */
package com.pelrero.homenetwork.items;

@SuppressWarnings("serial")
public class ByteArrayLengthException extends Exception {

	public ByteArrayLengthException(String detail) {
		super(detail);
	}
}
