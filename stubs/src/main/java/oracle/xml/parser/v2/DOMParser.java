package oracle.xml.parser.v2;

import java.io.Reader;

// SKELETON
public class DOMParser
{
  public void setValidationMode(int mode) {}
  public void setPreserveWhitespace(boolean keep) {}
  public void setAttribute(String name, Object value) {}
  public void parse(Reader reader) throws Exception {}
  public XMLDocument getDocument() { return null; }
}
