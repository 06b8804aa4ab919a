/*
 * Reads the text of a named direct child element from a DOM element, returning an empty string
 * whenever it can't.
 */
package com.zalmevia.android;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UtilXML {

	static final String TAG = UtilXML.class.getSimpleName();

	/**
	 * Only direct children are scanned. A match whose first child has a null value is passed over
	 * and the search goes on. An empty element throws on getFirstChild and lands in the catch, so
	 * it also yields "".
	 */
	public static String getNodeValue(Element element, String tagName) {
		try {
			NodeList nodeList = element.getChildNodes();
			Node node = null;

			for (int i = 0; i < nodeList.getLength(); i++) {
				node = nodeList.item(i);
				if (node != null) {
					if (tagName.equals(node.getNodeName())) {
						node = node.getFirstChild();
						String val = node.getNodeValue();
						if (val != null) {
							// A value of only whitespace, such as "  ", comes back as "" rather
							// than as the untrimmed value.
							if (val.trim().equals(""))
								return "";
							else
								return node.getNodeValue();
						}
					}
				}
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

}
