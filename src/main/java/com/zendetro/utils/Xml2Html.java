/*
 * Applies an XSL stylesheet to an XML stream and writes the result to the given file path.
 */
package com.zendetro.utils;

import java.io.FileOutputStream;
import java.io.InputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 用 xsl 把试题 xml 转成 html 文件
 */
public class Xml2Html {

    public static void Transform(InputStream xml, InputStream xsl, String htmlPath) throws Exception {
        Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
        // The output stream closes even if the transform throws, in which case a partly written
        // file may remain.
        try (FileOutputStream out = new FileOutputStream(htmlPath)) {
            transformer.transform(new StreamSource(xml), new StreamResult(out));
        }
    }
}
