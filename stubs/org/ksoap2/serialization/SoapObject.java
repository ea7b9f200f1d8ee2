/*
 * Stand-in for the ksoap2 library (see org.ksoap2.SoapEnvelope): a method call and its
 * properties, written as the body element.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
	private final String namespace;
	private final String name;
	private final List<PropertyInfo> properties = new ArrayList<>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public void addProperty(PropertyInfo property) {
		properties.add(property);
	}

	/**
	 * Writes XML for the body, unlike ksoap2's toString, which gives a name{property=value; }
	 * summary.
	 */
	@Override
	public String toString() {
		StringBuilder xml = new StringBuilder("<" + name + " xmlns=\"" + escape(namespace) + "\">");
		for (PropertyInfo p : properties)
			xml.append('<').append(p.name).append('>').append(p.value == null ? "" : escape(p.value.toString()))
					.append("</").append(p.name).append('>');
		return xml.append("</").append(name).append('>').toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
