/*
 * Parses the whole stream into a DOM. The private toBean then fills a new instance of the class
 * from the root element by reflection. toValue and toBean call each other for nested beans and
 * list items; toSimple converts text, and getChild finds direct children by name. listItemClzs is
 * passed down unchanged, so one entry applies to every list field of that name at any depth. Any
 * exception makes the public toBean return null, so a single bad number loses the whole bean.
 */
package com.ql.tool;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * XML转对象 (W3C DOM).
 * <p>
 * The root element is the bean. Each field is read from the attribute of the same name, or else
 * from the child element of that name: its text for String, int, long, float, double and boolean
 * fields, a nested bean for other classes, and for a List every child element of it is one item.
 * Fields with neither keep their default value.
 */
public class XmlToolW3CAndroid {
	private static XmlToolW3CAndroid instance = new XmlToolW3CAndroid();

	private XmlToolW3CAndroid() {
	}

	public static XmlToolW3CAndroid getInstance() {
		return instance;
	}

	/**
	 * @param listItemClzs
	 *            item class by list field name, for lists whose declared type has no type argument;
	 *            may be null
	 * @return the bean, or null when the stream is no well-formed XML or the bean cannot be built
	 */
	public Object toBean(InputStream is, Class<?> clz, Map<String, Class<?>> listItemClzs) {
		Object bean = null;
		try {
			// The default factory is not namespace-aware, so element names are compared as
			// written, prefix included.
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is);
			bean = toBean(doc.getDocumentElement(), clz, listItemClzs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				// The stream is always closed, including after a failure.
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}

	private Object toBean(Element element, Class<?> clz, Map<String, Class<?>> listItemClzs) throws Exception {
		// The class needs a no-argument constructor; a private one is allowed through
		// setAccessible. Without one, NoSuchMethodException makes the result null.
		Constructor<?> constructor = clz.getDeclaredConstructor();
		constructor.setAccessible(true);
		Object bean = constructor.newInstance();
		// The class's own fields come first, then each superclass up to, but not including,
		// Object.
		for (Class<?> c = clz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
					continue;
				}
				String name = field.getName();
				Element child = getChild(element, name);
				field.setAccessible(true);
				Class<?> type = field.getType();
				// List fields are tested first, so they are never read from attributes.
				if (List.class.isAssignableFrom(type)) {
					if (child != null) {
						// A map entry takes precedence over the declared type argument, for
						// example for a raw List field named "items" mapped to Item.class.
						Class<?> itemClz = listItemClzs != null ? listItemClzs.get(name) : null;
						if (itemClz == null) {
							itemClz = getItemClz(field.getGenericType());
						}
						List<Object> items = new ArrayList<Object>();
						// Only direct element children count; text and comments are skipped. Item
						// tag names are not checked, so <items><a/><b/></items> gives two items.
						NodeList nodes = child.getChildNodes();
						for (int i = 0; i < nodes.getLength(); i++) {
							Node node = nodes.item(i);
							if (node.getNodeType() == Node.ELEMENT_NODE) {
								items.add(toValue((Element) node, itemClz, listItemClzs));
							}
						}
						// The field is always given an ArrayList, so list fields must be declared
						// as List or ArrayList. Any other List type makes set throw and the whole
						// result null.
						field.set(bean, items);
					}
				} else if (element.hasAttribute(name)) {
					// The attribute wins over a child: <user name="a"><name>b</name></user> gives
					// "a". For a String field the attribute text is used untrimmed.
					field.set(bean, toSimple(element.getAttribute(name), type));
				} else if (child != null) {
					// For a simple type the child gives its trimmed text; any other class becomes
					// a nested bean built from the child.
					field.set(bean, toValue(child, type, listItemClzs));
				}
			}
		}
		return bean;
	}

	private Object toValue(Element element, Class<?> type, Map<String, Class<?>> listItemClzs) throws Exception {
		if (isSimple(type)) {
			// getTextContent joins the text of all descendants, so <p> 1<b>2</b> </p> gives "12".
			return toSimple(element.getTextContent().trim(), type);
		}
		return toBean(element, type, listItemClzs);
	}

	private boolean isSimple(Class<?> type) {
		// Primitives, any Number subclass, String and Boolean count as simple.
		return type == String.class || type.isPrimitive() || Number.class.isAssignableFrom(type)
				|| type == Boolean.class;
	}

	private Object toSimple(String text, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			// Integer.valueOf throws NumberFormatException on "" or "1.5", which fails the whole
			// conversion. Boolean.valueOf never throws: only "true", in any case, gives true, and
			// "yes" gives false.
			return Integer.valueOf(text.trim());
		} else if (type == long.class || type == Long.class) {
			return Long.valueOf(text.trim());
		} else if (type == float.class || type == Float.class) {
			return Float.valueOf(text.trim());
		} else if (type == double.class || type == Double.class) {
			return Double.valueOf(text.trim());
		} else if (type == boolean.class || type == Boolean.class) {
			return Boolean.valueOf(text.trim());
		}
		// Every other type is given the text unchanged.
		return text;
	}

	private Class<?> getItemClz(Type genericType) {
		// List<Item> gives Item. A raw List, a type variable or a wildcard leaves String, so the
		// items become trimmed text.
		Class<?> itemClz = String.class;
		if (genericType instanceof ParameterizedType) {
			Type arg = ((ParameterizedType) genericType).getActualTypeArguments()[0];
			if (arg instanceof Class) {
				itemClz = (Class<?>) arg;
			}
		}
		return itemClz;
	}

	private Element getChild(Element element, String name) {
		NodeList nodes = element.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node node = nodes.item(i);
			// Only direct children are searched, and the first match is returned, so later
			// siblings with the same name are ignored for non-list fields.
			if (node.getNodeType() == Node.ELEMENT_NODE && name.equals(node.getNodeName())) {
				return (Element) node;
			}
		}
		return null;
	}
}
