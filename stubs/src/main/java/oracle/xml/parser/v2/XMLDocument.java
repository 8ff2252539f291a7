// Stands in for the outside XML parser's document type (oracle.xml.parser.v2), over the JDK's DOM.
package oracle.xml.parser.v2;

import java.io.PrintWriter;

import org.w3c.dom.Document;

/**
 * A DOM document with the XPath selections of XMLNode that can print itself.
 */
public interface XMLDocument extends XMLNode, Document
{
  /** Writes the whole document (declaration and DOCTYPE included) to out and flushes it. */
  void print(PrintWriter out) throws Exception;
}
