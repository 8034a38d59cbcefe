/*
 * Pulls single values out of XML strings: parserFilterXML walks every start tag with a pull parser
 * and returns the text of a matching element, and getRetXML reads the Ret element as an int
 * through it.
 */
package com.bridelix.yixu.app.util;

import java.io.IOException;
import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import com.bridelix.yixu.app.util.consts.MyConstant;

public class XmlUtil {
	public static int getRetXML(String xml) {
		int ret;
		try {
			// A missing Ret gives null, and parseInt(null) throws NumberFormatException, so
			// missing and non-numeric values both become -1.
			ret = Integer.parseInt(parserFilterXML(xml, MyConstant.RET));
		} catch (NumberFormatException e) {
			ret = -1;
			e.printStackTrace();
		}
		return ret;
	}

	public static String parserFilterXML(String xmlData, String filter) {
		String returnVal = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(new StringReader(xmlData));
			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String nodeName = xmlPullParser.getName();
				switch (eventType) {

				case XmlPullParser.START_TAG:

					if (filter.equals(nodeName)) {
						// nextText leaves the parser on the end tag, and a later match overwrites
						// returnVal, so the last occurrence wins.
						returnVal = xmlPullParser.nextText();
					}

					break;

				default:
					break;
				}
				eventType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
		// Parse or read errors stop the walk, returning whatever matched before them or null.
		return returnVal;
	}
}
