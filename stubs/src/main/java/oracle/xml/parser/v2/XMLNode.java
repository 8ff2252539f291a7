// Stands in for the outside XML parser's node type (oracle.xml.parser.v2), over the JDK's DOM.
package oracle.xml.parser.v2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A DOM node that also answers XPath selections; DOMParser.Handler implements it.
 */
public interface XMLNode extends Node
{
  /** All nodes the XPath expression selects from this node, in document order (never null). */
  NodeList selectNodes(String xpath) throws Exception;

  /** The first node the XPath expression selects from this node, or null. */
  Node selectSingleNode(String xpath) throws Exception;
}
