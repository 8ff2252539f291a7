// Stands in for the outside XML parser's element type (oracle.xml.parser.v2), over the JDK's DOM.
package oracle.xml.parser.v2;

import org.w3c.dom.Element;

/**
 * A DOM element with the XPath selections of XMLNode.
 */
public interface XMLElement extends XMLNode, Element
{
}
