/*
 * Parses a formula XML stream into Formula objects, one for each <formula> child of the root,
 * copying its pkId, name, memo and expression texts; no value is computed here. Any read or parse
 * error is rethrown as a RuntimeException, so callers get either a full list or no list at all.
 */
package com.zendetro.utils;

import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class FormulaUtils {
     public static List<Formula> readXML(InputStream inStream) {
        List<Formula> list = new ArrayList<Formula>();
        SAXReader reader = new SAXReader();
        // External entities and DTDs resolve to empty content, so they are never fetched while
        // parsing.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {
            Document doc = reader.read(inStream);
            List<?> formulasList = doc.getRootElement().elements("formula");
            if(formulasList != null) {
                Iterator<?> it = formulasList.iterator();
                while (it.hasNext()) {
                    Formula formula = new Formula();

                    Element element = (Element) it.next();

                    // elementText yields null when a child is missing, so such fields stay null on
                    // the Formula.
                    String pkId = element.elementText("pkId");
                    String name = element.elementText("name");
                    String memo = element.elementText("memo");
                    String expression = element.elementText("expression");

                    formula.setPkId(pkId);
                    formula.setName(name);
                    formula.setMemo(memo);
                    formula.setExpression(expression);
                    list.add(formula);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return list;
    }
}
