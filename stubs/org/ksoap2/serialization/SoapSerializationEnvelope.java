/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;

public class SoapSerializationEnvelope extends SoapEnvelope {
	/** Set by callers of .NET services; the properties are always written in the method's namespace. */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	/** The value in the response element, e.g. the text of RequestActiveResult. */
	public Object getResponse() {
		// Returns bodyIn as is; ksoap2 unwraps its first property.
		return bodyIn;
	}
}
