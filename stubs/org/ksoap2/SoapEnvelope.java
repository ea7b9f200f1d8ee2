/*
 * Stand-in for the ksoap2 library, which no registry here serves: only the members that
 * PurchaseDrarariaActivity calls. SoapEnvelope holds the SOAP 1.1 envelope's body and writes it.
 */
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;
	/** The object written into the body. */
	public Object bodyOut;
	/** The first element of the response body, read by the transport. */
	public Object bodyIn;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	public String toXml() {
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + bodyOut + "</soap:Body></soap:Envelope>";
	}
}
