package oracle.xml.parser.v2;

import org.w3c.dom.Element;

// SKELETON
public interface XMLElement extends XMLNode, Element
{
}
