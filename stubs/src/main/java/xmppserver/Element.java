/* Part of the replacement XMPP server (see XmppServer): one XML element read from the stream (name, namespace,
 * attributes, text, child elements), written back unchanged apart from the attributes the server sets. */
package xmppserver;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Element {
	final String name;
	final String ns;
	final Map<String, String> attrs = new LinkedHashMap<String, String>();
	final List<Element> children = new ArrayList<Element>();
	String text;

	Element(String name) {
		this(name, null);
	}

	Element(String name, String ns) {
		this.name = name;
		this.ns = ns;
	}

	/** Reads the element the parser stands on, leaving the parser on its end tag. */
	static Element read(XmlPullParser p) throws Exception {
		Element e = new Element(p.getName(), p.getNamespace());
		for (int i = 0; i < p.getAttributeCount(); i++) {
			String prefix = p.getAttributePrefix(i);
			e.attrs.put(prefix == null ? p.getAttributeName(i) : prefix + ":" + p.getAttributeName(i),
					p.getAttributeValue(i));
		}
		StringBuilder text = new StringBuilder();
		int depth = p.getDepth();
		while (true) {
			int ev = p.next();
			if (ev == XmlPullParser.START_TAG) {
				e.children.add(read(p));
			} else if (ev == XmlPullParser.TEXT) {
				text.append(p.getText());
			} else if ((ev == XmlPullParser.END_TAG && p.getDepth() == depth) || ev == XmlPullParser.END_DOCUMENT) {
				break;
			}
		}
		// whitespace between child elements is not kept
		if (e.children.isEmpty() || text.toString().trim().length() > 0) {
			e.text = text.length() == 0 ? null : text.toString();
		}
		return e;
	}

	String attr(String name) {
		return attrs.get(name);
	}

	/** Sets (or with null, removes) an attribute. */
	Element attr(String name, String value) {
		if (value == null) {
			attrs.remove(name);
		} else {
			attrs.put(name, value);
		}
		return this;
	}

	Element add(Element child) {
		children.add(child);
		return this;
	}

	Element text(String text) {
		this.text = text;
		return this;
	}

	Element child(String name) {
		for (Element c : children) {
			if (c.name.equals(name)) {
				return c;
			}
		}
		return null;
	}

	String childText(String name) {
		Element c = child(name);
		return c == null ? null : c.text;
	}

	Element copy() {
		Element e = new Element(name, ns);
		e.attrs.putAll(attrs);
		e.text = text;
		for (Element c : children) {
			e.children.add(c.copy());
		}
		return e;
	}

	/** The XML of this element inside an element of namespace parentNs. */
	String toXml(String parentNs) {
		StringBuilder sb = new StringBuilder();
		write(sb, parentNs);
		return sb.toString();
	}

	private void write(StringBuilder sb, String parentNs) {
		sb.append('<').append(name);
		String inner = parentNs;
		if (ns != null && ns.length() > 0 && !ns.equals(parentNs)) {
			sb.append(" xmlns=\"").append(escape(ns)).append('"');
			inner = ns;
		}
		for (Map.Entry<String, String> a : attrs.entrySet()) {
			sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
		}
		if (text == null && children.isEmpty()) {
			sb.append("/>");
			return;
		}
		sb.append('>');
		if (text != null) {
			sb.append(escape(text));
		}
		for (Element c : children) {
			c.write(sb, inner);
		}
		sb.append("</").append(name).append('>');
	}

	static String escape(String s) {
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			case '\'':
				sb.append("&apos;");
				break;
			default:
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
