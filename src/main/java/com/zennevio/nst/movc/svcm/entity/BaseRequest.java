/*
 * Turns a request bean into an XML string by reflection. The subclass's class annotation gives the
 * root tag, and every annotated field found through XmlOpt.getAllFields becomes one child element.
 * reqUrl keeps the endpoint path the subclass passed to the constructor.
 */
package com.zennevio.nst.movc.svcm.entity;

import android.util.Xml;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

import java.io.StringWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class BaseRequest extends XmlOpt implements IRequest {
	private String reqUrl;
	public BaseRequest(String reqUrl) {
		this.reqUrl=reqUrl;
	}

	@Override
	public String getReqAsXmlStr() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		// Fields of the concrete class come first, so a subclass field shadows a same-named one
		// further up; unannotated fields such as the URL constants are skipped below.
		List<Field> allFiledList=getAllFields(this.getClass());
		Field[] fields = fieldList2Array(allFiledList);
		try {
			/*根*/
			SvcmXmlAnno classAnno=this.getClass().getAnnotation(SvcmXmlAnno.class);
			// The class must carry SvcmXmlAnno: without it classAnno is null, the exception is
			// caught below, and an empty string is returned because nothing has been written yet.
			String rootName=classAnno.name();
			serializer.setOutput(writer);
			startRootTag(serializer,rootName);
			
			for (int tmpi=0;tmpi<fields.length;tmpi++) {
				Field field=fields[tmpi];
				field.setAccessible(true);
				
				if(field.isAnnotationPresent(SvcmXmlAnno.class)){
					Object value=null;
					SvcmXmlAnno annotation=field.getAnnotation(SvcmXmlAnno.class);
					String nodeName=annotation.name();
					//根据field（attr）的类型转换field 值
					Class<?> fieldType=field.getType();
					// Only long, int, double and String fields are read; any other annotated type
					// leaves value null and is written as an empty element.
					if(fieldType.equals(Long.class)||"long".equalsIgnoreCase(fieldType.getName())){
						value=field.getLong(this);
					}
					else if(fieldType.equals(Integer.class)||"int".equalsIgnoreCase(fieldType.getName())){
						value=field.getInt(this);
					}else if(fieldType.equals(Double.class)||"double".equalsIgnoreCase(fieldType.getName())){
						value=field.getDouble(this);
					}else if(fieldType.equals(String.class)){
						value=field.get(this);
					}
					addTag(serializer, nodeName, value);
				}
				
			}
			
			
			endRootTag(serializer,rootName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return writer.toString();
	}

	public String getReqUrl() {
		return reqUrl;
	}
}
