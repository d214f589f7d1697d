package com.nornezo.platform.bean.parse;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * A column's page as the portal serves it, and what it lists: its entries (li.folder, with the
 * picture of each), its hot words (li.keyword) and the statistics image (img.count) to request
 * when it is shown.
 */
public class ShowBean {

	private Document document;
	private List<FolderBean> folders = new ArrayList<FolderBean>();
	private List<KeyWordBean> keywords = new ArrayList<KeyWordBean>();
	private String count_img;

	public ShowBean(Document document) {
		this.document = document;
		for (Element folder : document.select("li.folder")) {
			Element img = folder.selectFirst("img");
			folders.add(new FolderBean(img == null ? null : img.absUrl("src")));
		}
		for (Element keyword : document.select("li.keyword")) {
			keywords.add(new KeyWordBean(keyword.text()));
		}
		Element count = document.selectFirst("img.count");
		count_img = count == null ? null : count.absUrl("src");
	}

	public Document getDocument() {
		return document;
	}

	public List<FolderBean> getFolders() {
		return folders;
	}

	public List<KeyWordBean> getKeywords() {
		return keywords;
	}

	public String getCount_img() {
		return count_img;
	}
}
