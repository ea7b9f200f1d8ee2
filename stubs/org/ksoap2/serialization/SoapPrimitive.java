/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): a text value of a response.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {
	private final String value;

	/**
	 * ksoap2's constructor also takes namespace and name.
	 */
	public SoapPrimitive(String value) {
		this.value = value;
	}

	@Override
	public String toString() {
		return value;
	}
}
