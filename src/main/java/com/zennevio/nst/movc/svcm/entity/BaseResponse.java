/*
 * Turns an XML reply string into this object. It parses the string into a DOM, reads the result
 * code and description under the root, and only on the success code copies the text of each
 * annotated field's node into that field by reflection. getRespFromStr always returns this, so
 * callers check getResultCode; any parse or conversion error becomes PARSER_ERR_CODE, with the
 * exception text as the description.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;
import com.zennevio.nst.movc.svcm.XmlNodeNames;

import java.io.StringReader;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * svcm 返回结果：结果码、结果描述，以及子类中带注解的字段
 */
public class BaseResponse extends XmlOpt implements IResponse {
	// 结果码
	protected int resultCode;
	// 结果描述
	protected String resultDesc;

	public int getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	/**
	 * 读取根节点下的 result 和 property，结果码不是数字时记为解析错误
	 */
	protected void parserResult(Element root) {
		String code = getSingleNodeValueByNodeList(root.getElementsByTagName(XmlNodeNames.RESULT));
		try {
			// A missing or non-numeric result node throws NumberFormatException here and ends in
			// PARSER_ERR_CODE.
			resultCode = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			resultCode = PARSER_ERR_CODE;
		}
		resultDesc = getSingleNodeValueByNodeList(root.getElementsByTagName(XmlNodeNames.RESULT_DESC));
	}

	/**
	 * 解析结果码；成功时按注解名把根节点下的值填入本类及父类的字段
	 */
	@Override
	public Object getRespFromStr(String respStr) {
		try {
			DocumentBuilder dbd = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = dbd.parse(new InputSource(new StringReader(respStr)));
			Element rootEle = doc.getDocumentElement();
			parserResult(rootEle);
			// Any other code returns before the field pass, so annotated fields keep their
			// defaults.
			if (resultCode != IResponse.SUCCESS_CODE) {
				return this;
			}
			Field[] fields = fieldList2Array(getAllFields(this.getClass()));
			for (int i = 0; i < fields.length; i++) {
				Field field = fields[i];
				if (!field.isAnnotationPresent(SvcmXmlAnno.class)) {
					continue;
				}
				field.setAccessible(true);
				String nodeName = field.getAnnotation(SvcmXmlAnno.class).name();
				String nodeVal = getSingleNodeValueByNodeList(rootEle.getElementsByTagName(nodeName));
				// An empty node text leaves the field as it was.
				if (nodeVal.length() == 0) {
					continue;
				}
				Class<?> fieldType = field.getType();
				// Boxed and primitive types both match. For example, an int field with node text
				// "42" gets Integer 42, which Field.set unboxes. Text that is not a number throws
				// and turns the whole reply into a parse error; fields of other types are skipped.
				if (fieldType.equals(Long.class) || "long".equalsIgnoreCase(fieldType.getName())) {
					field.set(this, Long.valueOf(nodeVal));
				} else if (fieldType.equals(Integer.class) || "int".equalsIgnoreCase(fieldType.getName())) {
					field.set(this, Integer.valueOf(nodeVal));
				} else if (fieldType.equals(Double.class) || "double".equalsIgnoreCase(fieldType.getName())) {
					field.set(this, Double.valueOf(nodeVal));
				} else if (fieldType.equals(String.class)) {
					field.set(this, nodeVal);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultCode = PARSER_ERR_CODE;
			resultDesc = e.toString();
		}
		return this;
	}
}
