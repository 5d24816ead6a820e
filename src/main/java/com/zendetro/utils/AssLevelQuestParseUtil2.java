package com.zendetro.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * 解析级别试题的工具类
 * 维度题目要根据计算情况进行解析
 */
public class AssLevelQuestParseUtil2 {

    /**
     * 替换换行符
     * @param str
     * @return
     */
    public static String replaceNewLine(String str) {
        return str.replaceAll("\u000B", Constant.BR)
                .replaceAll("\u0007",Constant.BR)
                .replaceAll("\r\n", Constant.BR)
                .replaceAll("\n", Constant.BR)
                .replaceAll("&#11;",Constant.BR);
    }

    /**
     * 解析试卷
     * @param paperPath 试卷文件路径
     * @param formulaIdMap    公式编号的map
     */
    public static Map<String, List<Element>> parsePaper(String paperPath, Map<String, String> formulaIdMap, Map<String, String> formulaNameMap, Context context) {
        Map<String, List<Element>> map = new HashMap<String, List<Element>>();
        SAXReader reader = new SAXReader();
        try (InputStream is = new FileInputStream(paperPath)) {
            Document document = reader.read(is);
            Element paper = document.getRootElement();
            List<Element> questionList = paper.elements("question");
            SqliteDao dao = new SqliteDao(context);
            for (Element question : questionList) {
                String pkId = question.elementText("pkId");
                String calculated = question.elementText("calculated");
                String seqLevel = question.elementText("seqLevel");
                String levelid = question.attributeValue("fkLevel");
                dao.updateProcess(pkId,calculated,levelid,seqLevel);
                Element quest = (Element) question.clone();
                List<Element> options = quest.element("options").elements("option");
                for (Element option : options) {
                    Attribute o = option.attribute("content");
                    String content = replaceNewLine(new String(Base64.decode(o.getText().toCharArray())));
                    o.setValue(content);
                    int calcul = Integer.parseInt(calculated);
                    if (calcul == 1) {
                        String score = formulaIdMap.get(quest.element("fkFormula").getText());
                        option.addAttribute("rightAnswer",score);
                    }
                }
                Element content = quest.element("content");
                String con = replaceNewLine(new String(Base64.decode(content.getText().toCharArray())));
                content.setText(con);

                Element description = quest.element("description");
                String desc = replaceNewLine(new String(Base64.decode(description.getText().toCharArray())));
                description.setText(desc);

                Element contenttip = quest.element("contenttip");
                String cont = replaceNewLine(new String(Base64.decode(contenttip.getText().toCharArray()),"UTF-8"));

                Set<String> formulaNameSet = ParamUtils.getFormulaNames(cont);
                Map<String, String> newMap = new HashMap<>();
                if (formulaNameSet != null) {
                    for (String f : formulaNameSet) {
                        newMap.put(f,formulaNameMap.get(f));
                    }
                }
                cont = ParamUtils.setParam(cont, newMap);

                contenttip.setText(cont);
                if (!map.containsKey(levelid)) {
                    List<Element> list = new ArrayList<Element>();
                    list.add(quest);
                    map.put(levelid, list);
                } else {
                    List<Element> list = map.get(levelid);
                    list.add(quest);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return map;
    }



    public static void generatorPapers(List<Element> questionList,InputStream xslIs, String fkLevel) {
       try {
           Document document = DocumentHelper.createDocument();
           Element paper = document.addElement("paper");
           document.setRootElement(paper);
           for (Element element : questionList) {
               paper.add(element);
           }
           InputStream is = null;
           try {
               is = new ByteArrayInputStream(document.asXML().getBytes("UTF-8"));
               // 转成html
               Xml2Html.Transform(is, xslIs, DownloadUtil.getHtmlPath()+File.separator+fkLevel+".html");
           } catch (Exception e) {
               e.printStackTrace();
               throw new RuntimeException(e);
           }
       }finally {
           if (xslIs != null) {
               try {
                   xslIs.close();
               } catch (IOException e) {
                   e.printStackTrace();
               }
           }
       }
    }
}
