/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): POSTs the envelope with its
 * SOAPAction and reads the result value, or the fault, from the response.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapPrimitive;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(20000);
		connection.setReadTimeout(20000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
		connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
		try (OutputStream out = connection.getOutputStream()) {
			out.write(envelope.toXml().getBytes(StandardCharsets.UTF_8));
		}
		int code = connection.getResponseCode();
		InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
		if (in == null)
			throw new IOException("HTTP " + code);
		Element body;
		try (InputStream response = in) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			body = (Element) factory.newDocumentBuilder().parse(response)
					.getElementsByTagNameNS(SoapEnvelope.ENV, "Body").item(0);
		} catch (Exception e) {
			throw new IOException("HTTP " + code + ": not a SOAP response", e);
		}
		Element first = firstElement(body);
		if (first != null && "Fault".equals(first.getLocalName()))
			throw new IOException(first.getTextContent().trim());
		if (code >= 400)
			throw new IOException("HTTP " + code);
		Element result = firstElement(first);
		// bodyIn gets only the first result's text, where ksoap2 stores the parsed response
		// element.
		envelope.bodyIn = result == null ? null : new SoapPrimitive(result.getTextContent());
	}

	private static Element firstElement(Node parent) {
		if (parent == null)
			return null;
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element)
				return (Element) n;
		return null;
	}
}
