package oracle.xml.parser.v2;

import java.io.PrintWriter;

import org.w3c.dom.Document;

// SKELETON
public interface XMLDocument extends XMLNode, Document
{
  void print(PrintWriter out) throws Exception;
}
