/*
 * Reads an XML document with a pull parser and collects a MenuBean for each categories element
 * whose second attribute is visableontable with value "1". End tags for head, sections, label,
 * tab, address, title and icon copy the most recent text into the current bean. The bean is
 * appended when its categories element closes. Results accumulate in the menus field across calls
 * to parse.
 */
package ca.belvalix.myuwindsormobile.android.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class MyBelvaLixXMLParser {
	private MenuBean menu;
	private String text;
	List<MenuBean> menus = new ArrayList<MenuBean>();

	public List<MenuBean> getMenus() {
		return menus;
	}

	public List<MenuBean> parse(InputStream is) {
		XmlPullParserFactory factory = null;
		XmlPullParser parser = null;
		try {
			factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			parser = factory.newPullParser();

			// A null encoding lets the parser detect the encoding itself.
			parser.setInput(is, null);

			int eventType = parser.getEventType();
			boolean parseme = false;

			while (eventType != XmlPullParser.END_DOCUMENT) {
				String tagname = parser.getName();

				switch (eventType) {
				case XmlPullParser.START_TAG:
					if (tagname.equalsIgnoreCase("categories")) {
						// the visibility flag is expected as the second attribute
						if(parser.getAttributeCount() > 1 && parser.getAttributeName(1).equals("visableontable") && parser.getAttributeValue(1).equals("1")){
							menu = new MenuBean();
							parseme = true;
						}else{
							// parseme stays false until the next categories start tag, so the
							// children of a hidden category are ignored. visableontable="1" given
							// as the first attribute also counts as hidden.
							parseme = false;
						}
					}
					break;

				case XmlPullParser.TEXT:
	
					// Only the latest text event is kept, so each field gets whatever text came
					// last before its end tag, including whitespace between tags.
					text = parser.getText();
		
					break;

				case XmlPullParser.END_TAG:
					if (tagname.equalsIgnoreCase("categories") && parseme) {
						menus.add(menu);
					} else if (tagname.equalsIgnoreCase("head") && parseme) {
						menu.setHead(text);
					} else if (tagname.equalsIgnoreCase("sections") && parseme) {
						menu.setSections(text);
					} else if (tagname.equalsIgnoreCase("label") && parseme) {
						menu.setLabel(text);
					} else if (tagname.equalsIgnoreCase("tab") && parseme) {
						menu.setTab(text);
					} else if (tagname.equalsIgnoreCase("address") && parseme) {
						menu.setAddress(text);
					} else if (tagname.equalsIgnoreCase("title") && parseme) {
						menu.setTitle(text);
					} else if (tagname.equalsIgnoreCase("icon") && parseme) {
						menu.setIcon(text);
					}
					break;

				default:
					break;
				}
				eventType = parser.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// On a parse or I/O error the stack trace is printed, and the beans collected so far are
		// returned.
		return menus;
	}

}
