package jp.co.telranex.util.config;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the maker's utility library: settings read from an XML file with the JDK's own
 * parser. Each element is one configuration, and its child elements are its keys.
 */
public class XmlConfiguration implements IConfiguration {

	/**
	 * 要素
	 */
	final Element element;

	/**
	 * XMLファイルのルート要素から作成する。
	 */
	public XmlConfiguration(final File file) throws Exception {
		this(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(file).getDocumentElement());
	}

	XmlConfiguration(final Element element) {
		this.element = element;
	}

	public String get() {
		return this.element.getTextContent().trim();
	}

	public String get(final String key) {
		Iterator<IConfiguration> itr = getChilds(key);
		return itr.hasNext() ? itr.next().get() : null;
	}

	public String get(final String key, final String def) {
		String value = get(key);
		return value != null ? value : def;
	}

	public int getInteger(final String key, final int def) {
		String value = get(key);
		return value != null ? Integer.parseInt(value) : def;
	}

	public Iterator<IConfiguration> getChilds(final String name) {
		List<IConfiguration> list = new ArrayList<IConfiguration>();
		for (Node n = this.element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && n.getNodeName().equals(name)) {
				list.add(new XmlConfiguration((Element) n));
			}
		}
		return list.iterator();
	}
}
