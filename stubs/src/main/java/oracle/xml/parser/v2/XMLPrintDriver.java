// Stands in for the outside XML parser's print driver (oracle.xml.parser.v2), over the JDK's Transformer.
package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamResult;

/**
 * Prints a document to an output stream, optionally indented.
 */
public class XMLPrintDriver
{
  private OutputStream m_out;
  private boolean m_pretty;

  public XMLPrintDriver(OutputStream out)
  {
    m_out = out;
  }

  /** Indent the output when pretty is true. */
  public void setFormatPrettyPrint(boolean pretty)
  {
    m_pretty = pretty;
  }

  /** Writes the document to the stream and flushes it (the stream stays open). */
  public void printDocument(XMLDocument doc) throws IOException
  {
    try
    {
      DOMParser.print(doc, new StreamResult(m_out), m_pretty);
    }
    catch (Exception e)
    {
      throw new IOException(e);
    }
    m_out.flush();
  }
}
