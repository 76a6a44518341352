/*
 * Stand-in for the maker's lightxml library, which no package registry serves.
 * It holds only what se.calrelix.mail calls, built on the JDK's DOM parser.
 */
package se.digitman.lightxml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An XML element with its child elements and text.
 */
public class XmlNode {

    private final Element element;

    private XmlNode(Element element) {
        this.element = element;
    }

    /**
     * Reads the root element of an XML document.
     * 
     * @param xml the XML text
     * @return the root element as a node
     * @throws Exception if the text is not well-formed XML
     */
    public static XmlNode parse(String xml) throws Exception {
        return new XmlNode(DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(
                new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))).getDocumentElement());
    }

    /**
     * Gets the first child element with a name.
     * 
     * @param name the element name
     * @return the child, or null if there is none
     */
    public XmlNode getXmlNode(String name) {
        List<XmlNode> children = getChildren(name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * Gets the text of this element.
     * 
     * @return the text
     */
    public String getText() {
        return element.getTextContent();
    }

    /**
     * Tells if this element has a child element with a name.
     * 
     * @param name the element name
     * @return true if there is such a child
     */
    public boolean hasChildNamed(String name) {
        return getXmlNode(name) != null;
    }

    /**
     * Gets the child elements with a name, in document order.
     * 
     * @param name the element name
     * @return the children
     */
    public List<XmlNode> getChildren(String name) {
        List<XmlNode> children = new ArrayList<XmlNode>();

        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && node.getNodeName().equals(name)) {
                children.add(new XmlNode((Element) node));
            }
        }

        return children;
    }
}
