package com.zentetor.consumer.fx.communication;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * These are the events that will trigger the parser
 * 
 */
abstract class IncomingParserEvents extends DefaultHandler {
	/**
	 * When getting a new start element event from the parser
	 */
	public abstract void onStartElement(String uri, String localName, String qName);

	/**
	 * When getting a new end element event from the parser
	 */
	public abstract void onEndElement(String uri, String localName, String qName);

	/**
	 * When getting a new characters event from the parser
	 */
	public abstract void onCharacters(char ch[], int start, int length);

	/**
	 * The SAX callbacks are passed on to the abstract on* methods so that subclasses handle parser
	 * events through them alone.
	 */
	@Override
	public void endElement(String uri, String localName, String qName) {
		onEndElement(uri, localName, qName);
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		// Attributes are dropped here; subclasses never see element attributes.
		onStartElement(uri, localName, qName);
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		onCharacters(ch, start, length);
	}
}
