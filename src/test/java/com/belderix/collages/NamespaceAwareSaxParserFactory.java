/*
 * Wraps the JVM's default SAX factory, turns namespace awareness on in the constructor, and
 * forwards parser creation and feature calls to the wrapped factory. Settings not overridden here,
 * such as setNamespaceAware or setValidating called on this object, change only the wrapper's own
 * fields and never reach the wrapped factory, so namespaces stay on whatever callers set.
 */
package com.belderix.collages;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;

/**
 * The JVM's SAX parser for tests (named in META-INF/services), with namespaces on as on Android:
 * androidsvg finds elements by their local name, which the JVM's default parser leaves empty.
 */
public class NamespaceAwareSaxParserFactory extends SAXParserFactory {
    /**
     * newDefaultInstance skips the service lookup, so building this factory does not find this
     * same class again through META-INF/services.
     */
    private final SAXParserFactory factory = SAXParserFactory.newDefaultInstance();

    public NamespaceAwareSaxParserFactory() {
        factory.setNamespaceAware(true);
    }

    @Override
    public SAXParser newSAXParser() throws ParserConfigurationException, SAXException {
        return factory.newSAXParser();
    }

    @Override
    public void setFeature(String name, boolean value) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        factory.setFeature(name, value);
    }

    @Override
    public boolean getFeature(String name) throws ParserConfigurationException, SAXNotRecognizedException, SAXNotSupportedException {
        return factory.getFeature(name);
    }
}
