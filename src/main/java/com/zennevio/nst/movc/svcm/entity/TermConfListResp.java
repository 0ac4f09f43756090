/*
 * Parses the reply to the terminal conference list request. getRespFromStr builds a DOM from the
 * GBK-encoded string and reads the result code. If that code is the success code, every conference
 * element is turned into a Conference by reflection in parserConfer.
 */
package com.zennevio.nst.movc.svcm.entity;

import com.zennevio.nst.movc.anno.SvcmXmlAnno;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

//终端下属会议列表 返回结果
public class TermConfListResp  extends BaseResponse{
	//返回的会议列表
	private List<Conference> confList;
	

	/**
	 * The return type varies: this object when the result code is not 200, otherwise the
	 * conference list, which is also returned, possibly empty or partial, when parsing throws.
	 */
	@Override
	public Object getRespFromStr(String respStr) {
		Object result=this;
		// A new list on each call, so a reused instance never mixes results from two replies.
		confList= new ArrayList<Conference>();
		try {
			DocumentBuilderFactory dbf=DocumentBuilderFactory.newInstance();
			DocumentBuilder dbd=dbf.newDocumentBuilder();
			InputStream resp2Steam=String2InputStream(respStr);
			Document doc=dbd.parse(resp2Steam);
			Element rootEle=doc.getDocumentElement();
			if(rootEle==null){
				throw new RuntimeException(" xml response no root element .");
			}
			// 获取结果码
			parserResult(rootEle);
			// resultCode is read only after parserResult has run on the root, so that call must
			// come first.
			if (resultCode != IResponse.SUCCESS_CODE) {
				return result;
			}
			
			// Matches conference elements at any depth under the root, in document order.
			NodeList cnlist=rootEle.getElementsByTagName("conference");
			for(int i=0;i<cnlist.getLength();i++){
				Element cEle=(Element)cnlist.item(i);
				Conference conf=parserConfer(cEle);
				if(conf!=null){
					this.confList.add(conf);
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
		} 
		
		result=confList;
		return result;
	}
	private Conference parserConfer(Element confEle){
		Conference conf=new Conference();
		List<Field> allFieldList=getAllFields(conf.getClass());
		Field[] fields=fieldList2Array(allFieldList);
		for(int i=0;i<fields.length;i++){
			Field field=fields[i];
			field.setAccessible(true);
			if(field.isAnnotationPresent(SvcmXmlAnno.class)){
				SvcmXmlAnno tmpAnno=field.getAnnotation(SvcmXmlAnno.class);
				String atrrName=tmpAnno.name();
				Class<?> fieldType=field.getType();
				// Searches all descendants of this conference and takes the first match; e.g.
				// <conferId>12</conferId> sets conferID to 12.
				NodeList nl=confEle.getElementsByTagName(atrrName);
				Node node=XmlOpt.getSingleNodeByNL(nl);
				String nodeVal=XmlOpt.getNodeValueByNode(node);
				
				try {
					// A missing or empty tag yields "", so Long.valueOf or Integer.valueOf throws;
					// the catch below leaves that field at 0 and moves on to the next one.
					if(fieldType.equals(Long.class)||"long".equalsIgnoreCase(fieldType.getName())){
						long longVal=Long.valueOf(nodeVal);
						field.setLong(conf, longVal);
					}else if(fieldType.equals(Integer.class)||"int".equalsIgnoreCase(fieldType.getName())){
						int intVal=Integer.valueOf(nodeVal);
						field.setInt(conf, intVal);
					}else if(fieldType.equals(String.class)){
						field.set(conf, nodeVal);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return conf;
	}
	public List<Conference> getConfList() {
		return confList;
	}
	public void setConfList(List<Conference> confList) {
		this.confList = confList;
	}

}
