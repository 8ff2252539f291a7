package oracle.xml.parser.v2;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// SKELETON
public interface XMLNode extends Node
{
  NodeList selectNodes(String xpath) throws Exception;
  Node selectSingleNode(String xpath) throws Exception;
}
