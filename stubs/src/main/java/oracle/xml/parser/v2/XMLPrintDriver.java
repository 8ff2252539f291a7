package oracle.xml.parser.v2;

import java.io.IOException;
import java.io.OutputStream;

// SKELETON
public class XMLPrintDriver
{
  public XMLPrintDriver(OutputStream out) {}
  public void setFormatPrettyPrint(boolean pretty) {}
  public void printDocument(XMLDocument doc) throws IOException {}
}
