// Stands in for the outside XML parser (oracle.xml.parser.v2.DOMParser), over the JDK's DOM, XPath and Transformer.
package oracle.xml.parser.v2;

import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Parses XML into XMLDocument objects. External DTDs and entities are never fetched, so a
 * DOCTYPE with an http system id parses offline.
 */
public class DOMParser
{
  private DocumentBuilderFactory m_factory = DocumentBuilderFactory.newInstance();
  private boolean m_keepWhitespace = true;
  private Document m_doc;

  /** Validating when mode is not 0. */
  public void setValidationMode(int mode)
  {
    m_factory.setValidating(mode != 0);
  }

  /** Drops whitespace-only text from later parses when keep is false. */
  public void setPreserveWhitespace(boolean keep)
  {
    m_keepWhitespace = keep;
  }

  /** Parser options; the one the code sets (standalone) is how this parser always works. */
  public void setAttribute(String name, Object value)
  {
  }

  /** Parses the reader's XML into a new document; throws on malformed input. */
  public void parse(Reader reader) throws Exception
  {
    DocumentBuilder builder = m_factory.newDocumentBuilder();
    builder.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
    Document doc = builder.parse(new InputSource(reader));
    if (!m_keepWhitespace)
      stripWhitespace(doc);
    m_doc = doc;
  }

  /** The document of the latest parse. */
  public XMLDocument getDocument()
  {
    return (XMLDocument) wrap(m_doc);
  }

  private static void stripWhitespace(Node node)
  {
    Node child = node.getFirstChild();
    while (child != null)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      else
        stripWhitespace(child);
      child = next;
    }
  }

  /** Writes the document of node to result (DOCTYPE kept), indented when pretty. */
  static void print(Node node, Result result, boolean pretty) throws Exception
  {
    Document doc = (Document) unwrap(node);
    Transformer t = TransformerFactory.newInstance().newTransformer();
    DocumentType type = doc.getDoctype();
    if (type != null && type.getPublicId() != null)
      t.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, type.getPublicId());
    if (type != null && type.getSystemId() != null)
      t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, type.getSystemId());
    if (pretty)
    {
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
    }
    t.transform(new DOMSource(doc), result);
  }

  /** Wraps a JDK document or element in its XMLDocument / XMLElement face; other values as is. */
  static Object wrap(Object o)
  {
    if (o instanceof XMLNode)
      return o;
    if (o instanceof Document)
      return Proxy.newProxyInstance(DOMParser.class.getClassLoader(), new Class[] {XMLDocument.class}, new Handler((Node) o));
    if (o instanceof Element)
      return Proxy.newProxyInstance(DOMParser.class.getClassLoader(), new Class[] {XMLElement.class}, new Handler((Node) o));
    return o;
  }

  /** The JDK node behind a wrapper; other values as is. */
  static Object unwrap(Object o)
  {
    if (o != null && Proxy.isProxyClass(o.getClass()) && Proxy.getInvocationHandler(o) instanceof Handler)
      return ((Handler) Proxy.getInvocationHandler(o)).m_node;
    return o;
  }

  /**
   * Answers the XMLNode / XMLDocument calls with XPath and the Transformer and hands every DOM
   * call on to the JDK node.
   */
  static class Handler implements InvocationHandler
  {
    private Node m_node;

    Handler(Node node)
    {
      m_node = node;
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
    {
      String name = method.getName();
      if (name.equals("selectNodes"))
        return XPathFactory.newInstance().newXPath().evaluate((String) args[0], m_node, XPathConstants.NODESET);
      if (name.equals("selectSingleNode"))
        return wrap(XPathFactory.newInstance().newXPath().evaluate((String) args[0], m_node, XPathConstants.NODE));
      if (name.equals("print") && method.getDeclaringClass() == XMLDocument.class)
      {
        PrintWriter out = (PrintWriter) args[0];
        print(m_node, new StreamResult(out), false);
        out.flush();
        return null;
      }
      Object[] plain = args == null ? null : new Object[args.length];
      for (int i = 0; plain != null && i < args.length; i++)
        plain[i] = unwrap(args[i]);
      try
      {
        return wrap(method.invoke(m_node, plain));
      }
      catch (InvocationTargetException e)
      {
        throw e.getCause();
      }
    }
  }
}
