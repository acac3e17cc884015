/*
 * Parses data-source XML into one DataSourceVo per dataSource element, in document order. Each
 * attribute maps to the field of the same name, and the variable children fill the variables map.
 * A document with no dataSource elements gives an empty list.
 */
package com.lc.ibps.base.datasource.config.util;

import cn.hutool.core.util.XmlUtil;

import com.lc.ibps.base.datasource.config.entity.DataSourceVo;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 读取平台数据源文件，格式：
 * <pre>
 * &lt;dataSources&gt;
 *   &lt;dataSource alias="dataSource" dbType="mysql" driverClass="com.mysql.cj.jdbc.Driver"
 *       driverUrl="jdbc:mysql://host:3306/db" userName="user" password="secret" isDefault="true"&gt;
 *     &lt;variable name="validationQuery"&gt;SELECT 1&lt;/variable&gt;
 *   &lt;/dataSource&gt;
 * &lt;/dataSources&gt;
 * </pre>
 * 属性缺省为空，isDefault 只认 "true"（不分大小写）；variable 可有多个，值为其文本。
 */
public class DataSourceXmlUtil {

	public static List<DataSourceVo> toVos(String xml) {
		Document document = XmlUtil.parseXml(xml);
		List<DataSourceVo> vos = new ArrayList<>();
		for (Element element : XmlUtil.getElements(document.getDocumentElement(), "dataSource")) {
			DataSourceVo vo = new DataSourceVo();
			vo.setAlias(attribute(element, "alias"));
			vo.setDbType(attribute(element, "dbType"));
			vo.setDriverClass(attribute(element, "driverClass"));
			vo.setDriverUrl(attribute(element, "driverUrl"));
			vo.setUserName(attribute(element, "userName"));
			vo.setPassword(attribute(element, "password"));
			// A missing isDefault arrives as null, which parseBoolean reads as false; "TRUE" gives
			// true, "yes" gives false.
			vo.setIsDefault(Boolean.parseBoolean(attribute(element, "isDefault")));
			for (Element variable : XmlUtil.getElements(element, "variable")) {
				// Text is trimmed, so newlines around a value are dropped; a later variable with
				// the same name overwrites an earlier one.
				vo.getVariables().put(variable.getAttribute("name"), variable.getTextContent().trim());
			}
			vos.add(vo);
		}
		return vos;
	}

	/** 缺少的属性为 null */
	private static String attribute(Element element, String name) {
		// The hasAttribute check is needed because DOM getAttribute returns an empty string, not
		// null, for an absent attribute.
		return element.hasAttribute(name) ? element.getAttribute(name) : null;
	}
}
