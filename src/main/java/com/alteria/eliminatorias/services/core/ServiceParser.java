/*
 * SAX handler base that builds a ServiceResult subclass from XML. startDocument creates a new
 * result through the no-arg constructor. Elements named in getTagsValues are value tags: their
 * text is buffered and handed to loadTextNode when the element closes. Every other element goes to
 * initEntityNode when it opens and to loadEntityNode when it closes, so subclasses assemble nested
 * entities from these calls.
 */
package com.alteria.eliminatorias.services.core;

import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public abstract class ServiceParser<R extends ServiceResult> extends DefaultHandler {
	
	private final Class<R> clazz;
	
	protected R result;
	
	protected StringBuilder builder;
	
	protected boolean buffering;
	
	public ServiceParser(Class<R> clazz) {
		this.clazz = clazz;
	}
	
	protected final static String TAG_ROOT = "root";
	
	protected abstract void loadTextNode(String name, String value);

	protected abstract void loadEntityNode(String name);

	protected abstract void initEntityNode(String name);

	public R getResult() {
		return result;
	}
	
	protected abstract List<String> getTagsValues();

	@Override
	public final void startDocument() throws SAXException {
		try {
			// The result class needs an accessible no-arg constructor; otherwise the reflective
			// failure is rethrown as SAXException and the parse stops.
			result = clazz.newInstance();
		} catch (IllegalAccessException e) {
			throw new SAXException(e);
		} catch (InstantiationException e) {
			throw new SAXException(e);
		}
		builder = new StringBuilder();
		buffering = false;
	}
	
	@Override
	public final void endDocument() throws SAXException {
		buffering = false;
	}

	@Override
	public final void characters(char[] ch, int start, int length) {
		// Text outside value tags is ignored; SAX may deliver one element's text in several calls,
		// so the chunks are appended.
		if (buffering) {
			builder.append(new String(ch, start, length));
		}
	}

	@Override
	public final void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		List<String> listTagsImportant = getTagsValues();
		if(listTagsImportant != null && !listTagsImportant.isEmpty() && listTagsImportant.contains(localName)){
			this.buffering=true;
		} else {
			initEntityNode(localName);
		}
	}

	@Override
	public final void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		if(!buffering) {
			loadEntityNode(localName);
		} else {
			String value = builder.toString();
			// A value tag with empty text reaches loadTextNode as null, not as "".
			if ((value != null) && value.equals(""))
				value = null;
			loadTextNode(localName, value);
			this.buffering=false;
			// A new builder so the next value tag starts with no leftover text.
			builder = new StringBuilder();
		}
	}
	
}
