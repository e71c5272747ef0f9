/*
 * Parses XML streams into domain lists with the DOM parser. getFAQItems turns string elements into
 * FAQItem objects and records the document's version under a language key. getAPPConfigInfos
 * builds a three-level tree of sim, tab and item configurations. Both methods try to forbid
 * DOCTYPE declarations, falling back to disabling entity expansion when the parser rejects that
 * feature, read only attributes, and close the caller's stream after a successful parse.
 */
package com.solbevia.ugmate.tools;

import com.solbevia.ugmate.db.domain.FAQItem;
import com.solbevia.ugmate.db.domain.ItemConfigInfo;
import com.solbevia.ugmate.db.domain.SimConfigInfo;
import com.solbevia.ugmate.db.domain.TabConfigInfo;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XMLParserUtil {
	public static final String TAG_VOICE="voice";
	public static final String TAG_VSIM ="vsim";
	public static final String TAG_HSIM ="hsim";
	public static final String TAG_ACCOUNT ="account";
	/**
	 * 解析FAQ列表。
	 * @param inStream
	 * @param lang 语言
	 * @return
	 * @throws Exception
	 */
	public static List<FAQItem> getFAQItems(InputStream inStream,String lang)
			throws Exception{
		List<FAQItem> faqItemsList = new ArrayList<FAQItem>();
		// Factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明,避免解析外部实体
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			// Reached only when the factory does not support the DOCTYPE feature; DOCTYPEs are
			// then still accepted, but entity references are not expanded into the tree.
			factory.setExpandEntityReferences(false);
		}
		// Parser
		DocumentBuilder builder = factory.newDocumentBuilder();
		// inputStream

		Document document = builder.parse(inStream);

		// 取得根结点
		Element root = document.getDocumentElement();
		String version=root.getAttribute("version");
		// The version is stored under lang before any item is read, so the stored value changes
		// even if a later step throws.
		PreferenceManagerUtil.saveFAQVersionWithLangKey(version,lang);
		// getElementsByTagName searches all descendants, not only direct children, so nested
		// string elements also become items.
		NodeList FAQItemNodes = root.getElementsByTagName("string");
		for (int i = 0; i < FAQItemNodes.getLength(); i++) {
			Element faqItemElement = (Element) FAQItemNodes.item(i);
			String question=faqItemElement.getAttribute("question");
			String answer=faqItemElement.getAttribute("answer");
			String cat=faqItemElement.getAttribute("cat");
			String keywords=faqItemElement.getAttribute("keywords");

			FAQItem faqItem=new FAQItem();
			faqItem.setQuestion(question);
			faqItem.setAnswer(answer);
			faqItem.setCat(cat);
			faqItem.setKeywords(keywords);

			faqItemsList.add(faqItem);
		}
		// The stream is closed only on success; if parsing throws, the exception propagates and
		// closing is left to the caller.
		inStream.close();
		return faqItemsList;
	}
	/**
	 * 解析资源文件
	 * @param inStream
	 * @return
	 * @throws Exception
	 */
	public static List<SimConfigInfo> getAPPConfigInfos(InputStream inStream)
			throws Exception{
		List<SimConfigInfo> simConfigList = new ArrayList<SimConfigInfo>();
		// Factory
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE声明,避免解析外部实体
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
			factory.setExpandEntityReferences(false);
		}
		// Parser
		DocumentBuilder builder = factory.newDocumentBuilder();
		// inputStream
		Document document = builder.parse(inStream);

		// 取得根结点
		Element root = document.getDocumentElement();

		// Each sim element yields one SimConfigInfo whose tab list holds one TabConfigInfo per tab
		// element, and each tab carries one ItemConfigInfo per item with its type, tpl and data
		// attributes.
		NodeList simNodes = root.getElementsByTagName("sim");

		for (int i = 0; i < simNodes.getLength(); i++) {
			SimConfigInfo simConf=new SimConfigInfo();

			List<TabConfigInfo> tabs=new ArrayList<TabConfigInfo>();
			Element simElement = (Element) simNodes.item(i);
			String sim_type=simElement.getAttribute("type");

			simConf.setSim_type(sim_type);

			// Because the lookup matches all descendants, items under a tab nested inside another
			// tab are listed for both tabs; the same holds for tabs under nested sims.
			NodeList tabNodes = simElement.getElementsByTagName("tab");
			for (int j = 0; j < tabNodes.getLength(); j++) {
				TabConfigInfo tabConf=new TabConfigInfo();

				List<ItemConfigInfo> items=new ArrayList<ItemConfigInfo>();
				Element tab = (Element) tabNodes.item(j);
				String tab_type=tab.getAttribute("type");
				tabConf.setTab_type(tab_type);

				NodeList itemNodes = tab.getElementsByTagName("item");
				for (int k = 0; k < itemNodes.getLength(); k++) {
					ItemConfigInfo itemConf=new ItemConfigInfo();

					Element item = (Element) itemNodes.item(k);
					String item_type=item.getAttribute("type");
					itemConf.setItem_type(item_type);

					String item_tpl=item.getAttribute("tpl");
					itemConf.setItem_tpl(item_tpl);

					String item_data=item.getAttribute("data");
					itemConf.setItem_data(item_data);

					items.add(itemConf);
				}
				tabConf.setItemList(items);
				tabs.add(tabConf);
			}

			simConf.setTabList(tabs);

			simConfigList.add(simConf);
		}
		inStream.close();
		return simConfigList;
	}
}
