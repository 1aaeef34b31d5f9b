package com.tech.struct;

import org.w3c.dom.Document;

/**
 * A parsed XML reply and its label path {"Root", domain, command}; msg.obj of message 0x1234.
 */
public class StructDocument {

	private Document m_document;
	private String[] m_arrayLabels;

	public Document getDocument() {
		return m_document;
	}

	public void setDocument(Document document) {
		m_document = document;
	}

	public String[] getArrayLabels() {
		return m_arrayLabels;
	}

	public void setArrayLabels(String[] arrayLabels) {
		m_arrayLabels = arrayLabels;
	}
}
