package com.zendetro.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.DataFormatException;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

public class AssLevelQuestParseUtil {

	public static String replaceNewLine(String tmp) {
		String[] temp = { "\u000b", "\u0007", "\r\n", "\n", "&#11;" };
		for (String str : temp)
			tmp = tmp.replaceAll(str, Constant.BR);
		return tmp;
	}

	public static int generatorPapers(Map<String, String> dataMap,
			Map<String, String> pkResultMap, String fileName, String fk_level,
			InputStream is, Context ctx) {
		SAXReader reader = new SAXReader();
		// keep external entities out of the parsed paper file
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			e.printStackTrace();
		}
		InputStream in = null;
		int questNum = 0;
		try {
			in = new FileInputStream(fileName);
			Document tempDoc = DocumentHelper.createDocument();
			Element tempPaper = tempDoc.addElement("paper");
			tempDoc.setRootElement(tempPaper);
			Document document = reader.read(in);
			Element paper = document.getRootElement();
			List<Element> questionList = paper.elements("question");
			SqliteDao dao = new SqliteDao(ctx);
			for (Element ele : questionList) {

				String pkid = ele.elementText("pkId");
				String calculated = ele.elementText("calculated");
				String seqLevel=ele.elementText("seqLevel");
				String fkLevel=ele.attributeValue("fkLevel");
				dao.updateProcess(pkid, calculated, fkLevel,seqLevel);
				if (fkLevel.equals(fk_level)) {
					questNum += 1;
					Element tempEle = (Element) ele.clone();
					Element options = tempEle.element("options");
					List<Element> optionList = options.elements("option");
					for (Element option : optionList) {
						Attribute optionAttr = option.attribute("content");
						byte[] asBytes = Base64.decode(optionAttr.getText()
								.toCharArray());
						String value = new String(asBytes);
						value = replaceNewLine(value);
						optionAttr.setValue(value);
						int i_calculated = Integer.parseInt(calculated);
						if (i_calculated == 1) {
							String fk_formula = tempEle.element("fkFormula")
									.getText();
							String rightAnswer = pkResultMap.get(fk_formula);
							option.addAttribute("rightAnswer", rightAnswer);
						}
					}

					Element content = tempEle.element("content");
					byte[] asBytes = Base64.decode(content.getText()
							.toCharArray());
					String value = new String(asBytes);
					value = replaceNewLine(value);
					content.setText(value);
					Element description = tempEle.element("description");
					asBytes = Base64.decode(description.getText().toCharArray());
					value = new String(asBytes);
					value = replaceNewLine(value);
					description.setText(value);
					Element contentTip = tempEle.element("contenttip");
					asBytes = Base64.decode(contentTip.getText().toCharArray());
					value = new String(asBytes, "UTF-8");
					value = replaceNewLine(value);
					Set<String> s = ParamUtils.getFormulaNames(value);
					Map<String, String> formulaMap = new HashMap<String, String>();
					if (s != null) {
						for (String s1 : s) {
							formulaMap.put(s1, dataMap.get(s1));
						}
					}
					value = ParamUtils.setParam(value, formulaMap);
					contentTip.setText(value);
					tempPaper.add(tempEle);
				}
			}

			File file = new File(DownloadUtil.getHtmlPath() + File.separator + fk_level
					+ ".xml");
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("utf-8");
			XMLWriter output = new XMLWriter(new FileOutputStream(file), format);
			output.write(tempDoc);
			output.close();
			// render the level's questions to html, then drop the intermediate xml
			InputStream fis = null;
			try {
				fis = new FileInputStream(file);
				Xml2Html.Transform(fis, is, DownloadUtil.getHtmlPath() + File.separator
						+ fk_level + ".html");
			} catch (Exception e) {
				e.printStackTrace();
				throw new RuntimeException(e);
			} finally {
				try {
					if (fis != null)
						fis.close();
					FileUtils.deleteFile(file.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DataFormatException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return questNum;
	}
}
