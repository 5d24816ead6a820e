/*
 * Turns a level XML stream into AssLevel objects, one for each <level> child of the root, copying
 * its pkId, name, weight and seq child texts as strings. Any parse error is printed and swallowed,
 * so callers get an empty or partial list rather than an exception.
 */
package com.zendetro.utils;

import com.zendetro.kindergarten.data.AssLevel;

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

public class AssLevelUtil {
    public  List<AssLevel> readXML(InputStream inStream) {
        List<AssLevel> list = new ArrayList<AssLevel>();
        SAXReader reader = new SAXReader();
        // Every external entity or DTD reference is answered with empty content, so parsing never
        // loads it from a file or the network.
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        try {
            Document doc = reader.read(inStream);
            List<?> levelList = doc.getRootElement().elements("level");
            if(levelList != null) {
                Iterator<?> it = levelList.iterator();
                while (it.hasNext()) {
                    AssLevel level = new AssLevel();

                    Element element = (Element) it.next();

                    // elementText yields null for a missing child, so an AssLevel can carry null
                    // fields.
                    String pkId = element.elementText("pkId");
                    String name = element.elementText("name");
                    String weight = element.elementText("weight");
                    String seq = element.elementText("seq");

                    level.setPkId(pkId);
                    level.setName(name);
                    level.setWeight(weight);
                    level.setSeq(seq);
                    list.add(level);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
