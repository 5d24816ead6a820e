/*
 * Reads an XML stream with dom4j into a flat map from each direct child of the root to its trimmed
 * text.
 */
package com.zendetro.kindergarten.update;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 解析服务端的 version.xml
 */
public class ParseXmlService {

    /**
     * 根节点下的每个子节点：节点名对应节点文本
     */
    public static HashMap<String, String> parseXml(InputStream inStream) throws DocumentException {
        HashMap<String, String> map = new HashMap<String, String>();
        Document document = new SAXReader().read(inStream);
        List<Element> elements = document.getRootElement().elements();
        for (Element element : elements) {
            // Only one level deep, so grandchildren are not walked. A repeated element name keeps
            // the last element's text.
            map.put(element.getName(), element.getTextTrim());
        }
        return map;
    }
}
