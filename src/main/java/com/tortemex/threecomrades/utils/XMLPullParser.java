/*
 * Scans an XML stream with Android's pull parser and returns the value of the named attribute on
 * the first start tag, in document order, that has it. Returns null if no tag carries it.
 */
package com.tortemex.threecomrades.utils;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class XMLPullParser {

	/**
	 * 返回XML中第一个名为attrName的属性值，没有则返回null
	 */
	public static String getAttributeValueFromXML(InputStream in, String attrName)
			throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		// A null encoding lets the parser work out the encoding from the stream itself.
		parser.setInput(in, null);
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG) {
				String value = parser.getAttributeValue(null, attrName);
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}
}
