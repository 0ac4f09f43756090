/*
 * Reflection and XML helpers shared by requests and responses. getAllFields collects a class's
 * fields up its hierarchy, with the nearest declaration winning. The tag methods write a GBK XML
 * document through an XmlSerializer, and the static readers pull trimmed text from DOM nodes.
 * Writers must call startRootTag, then addTag for each element, then endRootTag, because the
 * declaration and root must open before the children and close after them.
 */
package com.zennevio.nst.movc.svcm.entity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class XmlOpt {
	/**
	 * 递归获得一个Class及其所有父类
	 *
	 * @param clazz
	 * @param classList
	 * @return
	 */
	private  List<Class> getSuperClasses(Class clazz, List<Class> classList) {
		// Builds the list as the class, then its parents, then Object; for Conference the list is
		// [Conference, Object].
		classList.add(clazz);
		// 获取一个Class 是否有父类
		Class superClazz = clazz.getSuperclass();
		// Recursion stops at Object, which is appended as the last entry.
		if (superClazz.getName().equalsIgnoreCase("java.lang.Object")) {
			classList.add(superClazz);
		} else {
			classList = getSuperClasses(superClazz, classList);
		}
		return classList;
	}

	/**
	 * 不添加同名Field
	 *
	 * @param allFields
	 * @param nameSet
	 * @param fields
	 */
	private  void addAllOutSameName(List<Field> allFields,
			Set<String> nameSet, Field[] fields) {
		for (int i = 0; i < fields.length; i++) {
			String name = fields[i].getName();
			// The first name seen wins; later same-named fields from superclasses are dropped.
			if (!nameSet.contains(name)) {
				allFields.add(fields[i]);
				nameSet.add(name);
			}
		}
	}

	/**
	 * 获得本类及继承类的所有Field（同名field 只会有最接近类的一个）
	 *
	 * @param clazz
	 * @return
	 */
	@SuppressWarnings("rawtypes")
	protected List<Field> getAllFields(Class clazz) {
		List<Field> allFields = new ArrayList<Field>();
		Set<String> fieldNameSet = new HashSet<String>();

		// The subclass is scanned first, so if both a subclass and its parent declare conferID,
		// only the subclass field is kept.
		List<Class> allSuperClasses = getSuperClasses(clazz,
				new ArrayList<Class>());
		// + 注意继承时父类的次序必须为 底->高
		for (int i = 0; i < allSuperClasses.size(); i++) {
			// getDeclaredFields includes private and static fields, so constants such as URL are
			// in the result; callers filter them out by annotation.
			Class superClazz = allSuperClasses.get(i);
			/* 获取当前 clas的所有 声明field */
			Field[] fields = superClazz.getDeclaredFields();
			addAllOutSameName(allFields, fieldNameSet, fields);
		}

		return allFields;
	}

	// 将field List 转化为数组
	protected Field[] fieldList2Array(List<Field> fieldList) {
		Field[] fieldArr = new Field[fieldList.size()];
		for (int i = 0; i < fieldList.size(); i++) {
			fieldArr[i] = fieldList.get(i);
		}
		return fieldArr;
	}

	/**
	 * 添加一个tag标签
	 *
	 * @param serializer
	 * @param tagName
	 * @param value
	 * @throws Exception
	 */
	protected void addTag(XmlSerializer serializer, String tagName,
			Object value) throws Exception {
		// Each call writes one complete element, so every annotated field appears in the output,
		// even one whose value is null.
		serializer.startTag("", tagName);
		//null 值 不写出  将其输出为 空 字符串
		serializer.text(((value == null) ? "" : value.toString()));
		serializer.endTag("", tagName);
	}
	/**
	 * 添加 xml doc 的 root 标签
	 * @param serializer
	 * @param nodeName
	 * @throws Exception
	 */
	protected void startRootTag(XmlSerializer serializer,String nodeName) throws Exception{
		// Emits the XML declaration with encoding gbk and standalone true; the serializer must
		// already have its output set.
		serializer.startDocument("gbk", true);
		serializer.startTag("", nodeName);
	}
	/**
	 * 结束根标签 
	 * @param serializer
	 * @param nodeName
	 * @throws Exception
	 */
	protected void endRootTag(XmlSerializer serializer,String nodeName) throws Exception{
		try {
			// Closes the root and ends the document, which flushes the serializer before the
			// caller reads the writer.
			serializer.endTag("", nodeName);
			serializer.endDocument();
		} catch (Exception e) {
			throw e;
		} 
	}
	
	/**
	 * 字符串 转换 inputStream
	 * @param str
	 * @return
	 */
	public static InputStream String2InputStream(String str){
		// Encodes with GBK to match the encoding the requests declare; a null str throws
		// NullPointerException.
		InputStream is=new ByteArrayInputStream(str.getBytes(Charset.forName("GBK")));
		return is;
	}
	
	/**
	 * 获取 NodeList
	 * @param nodeList NodeList
	 * @return 对应的值， 若不存在 则返回 空字符串 null值不返回
	 */
	public static String getSingleNodeValueByNodeList(NodeList nodeList){
		// Starts from "" so a null or empty list returns an empty string, never null.
		String nodeValue="";
		try {
			if (nodeList != null) {
				if (nodeList.getLength() > 0) {
					// 只取第一个值
					Node node = nodeList.item(0);
					nodeValue=getNodeValueByNode(node);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
		return nodeValue.trim();
	}
	/**
	 * 根据一个Node得到其值
	 * @param node
	 * @return 
	 */
	public static String getNodeValueByNode(Node node){
		String value="";
		if(node!=null){
			if(node.getLastChild()!=null){
				// Takes the last child's value, so <status>1</status> gives "1"; an element with
				// no children gives "".
				value=node.getLastChild().getNodeValue().trim();
			}
		}
		return value;
	}
	/**
	 * 根据 NodeList 获取只有一个node节点 即只获取list中的第一个node
	 * @param nl
	 * @return
	 */
	public static Node getSingleNodeByNL(NodeList nl){
		// Returns null for a null or empty list; getNodeValueByNode then turns that null into "".
		Node node=null;
		if (nl != null) {
			if (nl.getLength() > 0) {
				// 只取第一个值
				node = nl.item(0);
			}
		}
		return node;
	}
}
