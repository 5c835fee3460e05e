package com.garrero.booiespizza;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The JDK's SAX parsers, namespace-aware as Android's are by default (the pom names this factory for the
 * tests): svg-android matches elements by their local name, which a parser without namespaces leaves
 * empty, so it would read no element of the app's SVGs.
 */
public class NamespaceAwareSAXParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance() ignores the configured factory; newInstance() would find this class
     * again and recurse on every construction.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    /**
     * Each parser made by the delegate is namespace-aware, so local names are filled in.
     */
    public NamespaceAwareSAXParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    /**
     * setFeature and getFeature are abstract here, so features pass to the delegate and apply to
     * the parsers it makes.
     */
    @Override
    public void setFeature(String name, boolean value)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name)
            throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
