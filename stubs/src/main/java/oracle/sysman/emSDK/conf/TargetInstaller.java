// Stands in for the agent SDK's target installer: reads and writes a home's sysman/emd/targets.xml.
package oracle.sysman.emSDK.conf;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.sysman.emSDK.emd.dtd.AssocTargetInstance;
import oracle.sysman.emSDK.emd.dtd.CompositeMembership;
import oracle.sysman.emSDK.emd.dtd.TargetInstance;
import oracle.sysman.emSDK.emd.dtd.TargetProperties;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Lists, adds, modifies and deletes the targets of <home>/sysman/emd/targets.xml:
 * <Targets><Target TYPE=".." NAME=".."><Property NAME=".." VALUE=".." [ENCRYPTED="TRUE"]/>
 * <CompositeMembership><MemberOf TYPE=".." NAME=".." ASSOCIATION=".."/></CompositeMembership>
 * <AssocTargetInstance ASSOCIATION_NAME=".." ASSOC_TARGET_TYPE=".." ASSOC_TARGET_NAME=".."/>
 * </Target></Targets>. The home is the one named in the call, else the one selected in the
 * system property EM_HOME_PROPERTY, else the system property ORACLE_HOME. Encrypted values are
 * stored Base64-encoded and read back in clear.
 */
public class TargetInstaller
{
  /** The system property that selects the home whose targets.xml is edited. */
  public static final String EM_HOME_PROPERTY = "EMHOME";

  private static final String TARGETS_XML = "sysman/emd/targets.xml";

  /**
   * The targets of type (all when null) of emHome (the selected home when null), in document
   * order; null when there are none.
   */
  public static TargetInstance[] listTargets(String type, String emHome, boolean flag) throws Exception
  {
    return listTargets(type, emHome);
  }

  /**
   * The targets of type (all when null) of emHome (the selected home when null), in document
   * order; null when there are none.
   */
  public static TargetInstance[] listTargets(String type, String emHome) throws Exception
  {
    NodeList nodes = load(targetsFile(emHome)).getElementsByTagName("Target");
    ArrayList list = new ArrayList();
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element e = (Element) nodes.item(i);
      if (type == null || type.equalsIgnoreCase(e.getAttribute("TYPE")))
        list.add(read(e));
    }
    return list.isEmpty() ? null : (TargetInstance[]) list.toArray(new TargetInstance[0]);
  }

  /**
   * Appends t to the selected home's targets.xml (in place of a target of the same type and
   * name) and writes the file.
   */
  public static void addTarget(TargetInstance t) throws Exception
  {
    File file = targetsFile(null);
    Document doc = load(file);
    for (Element e = find(doc, t.getType(), t.getName()); e != null; e = find(doc, t.getType(), t.getName()))
      e.getParentNode().removeChild(e);
    doc.getDocumentElement().appendChild(write(doc, t));
    save(doc, file);
  }

  /**
   * Replaces the properties of the selected home's target with t's type and name by t's
   * current ones, keeping its memberships and associations, and writes the file.
   */
  public static void modifyTarget(TargetInstance t) throws Exception
  {
    File file = targetsFile(null);
    Document doc = load(file);
    Element target = find(doc, t.getType(), t.getName());
    if (target == null)
      throw new Exception("No target " + t.getType() + " " + t.getName() + " in " + file);
    NodeList props = target.getElementsByTagName("Property");
    for (int i = props.getLength() - 1; i >= 0; i--)
      target.removeChild(props.item(i));
    Element fresh = write(doc, t);
    props = fresh.getElementsByTagName("Property");
    Node first = target.getFirstChild();
    while (props.getLength() > 0)
      target.insertBefore(props.item(0), first);
    save(doc, file);
  }

  /**
   * Removes the selected home's targets of that type and name, and writes the file.
   */
  public static void deleteTarget(String type, String name) throws Exception
  {
    File file = targetsFile(null);
    Document doc = load(file);
    for (Element e = find(doc, type, name); e != null; e = find(doc, type, name))
      e.getParentNode().removeChild(e);
    save(doc, file);
  }

  private static File targetsFile(String emHome) throws Exception
  {
    String home = emHome != null ? emHome : System.getProperty(EM_HOME_PROPERTY, System.getProperty("ORACLE_HOME"));
    if (home == null)
      throw new Exception("No EM home selected");
    return new File(home, TARGETS_XML);
  }

  private static Document load(File file) throws Exception
  {
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    f.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    if (!file.isFile())
    {
      Document doc = f.newDocumentBuilder().newDocument();
      doc.appendChild(doc.createElement("Targets"));
      return doc;
    }
    Document doc = f.newDocumentBuilder().parse(file);
    strip(doc.getDocumentElement());
    return doc;
  }

  // Drops the whitespace between elements, so that indenting on save does not pile it up.
  private static void strip(Node node)
  {
    for (Node child = node.getFirstChild(); child != null;)
    {
      Node next = child.getNextSibling();
      if (child.getNodeType() == Node.TEXT_NODE && child.getNodeValue().trim().length() == 0)
        node.removeChild(child);
      else
        strip(child);
      child = next;
    }
  }

  private static void save(Document doc, File file) throws Exception
  {
    file.getParentFile().mkdirs();
    Transformer t = TransformerFactory.newInstance().newTransformer();
    t.setOutputProperty(OutputKeys.INDENT, "yes");
    t.transform(new DOMSource(doc), new StreamResult(file));
  }

  private static Element find(Document doc, String type, String name)
  {
    NodeList nodes = doc.getElementsByTagName("Target");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element e = (Element) nodes.item(i);
      if (e.getAttribute("TYPE").equalsIgnoreCase(type) && e.getAttribute("NAME").equals(name))
        return e;
    }
    return null;
  }

  private static TargetInstance read(Element e)
  {
    TargetInstance t = new TargetInstance(e.getAttribute("TYPE"), e.getAttribute("NAME"));
    TargetProperties props = t.getProperties();
    NodeList nodes = e.getElementsByTagName("Property");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element p = (Element) nodes.item(i);
      boolean enc = "TRUE".equalsIgnoreCase(p.getAttribute("ENCRYPTED"));
      String value = p.getAttribute("VALUE");
      if (enc)
        value = new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
      props.setValue(p.getAttribute("NAME"), value, enc);
    }
    nodes = e.getElementsByTagName("MemberOf");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element m = (Element) nodes.item(i);
      t.addMembership(new CompositeMembership(m.getAttribute("TYPE"), m.getAttribute("NAME"), m.getAttribute("ASSOCIATION")));
    }
    nodes = e.getElementsByTagName("AssocTargetInstance");
    for (int i = 0; i < nodes.getLength(); i++)
    {
      Element a = (Element) nodes.item(i);
      t.addAssocTargetInstance(new AssocTargetInstance(a.getAttribute("ASSOCIATION_NAME"),
          a.getAttribute("ASSOC_TARGET_TYPE"), a.getAttribute("ASSOC_TARGET_NAME")));
    }
    return t;
  }

  private static Element write(Document doc, TargetInstance t)
  {
    Element e = doc.createElement("Target");
    e.setAttribute("TYPE", t.getType());
    e.setAttribute("NAME", t.getName());
    TargetProperties props = t.getProperties();
    String[] names = props.getNames();
    for (int i = 0; i < names.length; i++)
    {
      Element p = doc.createElement("Property");
      p.setAttribute("NAME", names[i]);
      String value = props.getValue(names[i]);
      if (props.isEncrypted(names[i]))
      {
        value = Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
        p.setAttribute("ENCRYPTED", "TRUE");
      }
      p.setAttribute("VALUE", value);
      e.appendChild(p);
    }
    if (!t.getMemberships().isEmpty())
    {
      Element c = doc.createElement("CompositeMembership");
      for (Iterator it = t.getMemberships().iterator(); it.hasNext();)
      {
        CompositeMembership m = (CompositeMembership) it.next();
        Element mo = doc.createElement("MemberOf");
        mo.setAttribute("TYPE", m.getType());
        mo.setAttribute("NAME", m.getName());
        mo.setAttribute("ASSOCIATION", m.getAssociation());
        c.appendChild(mo);
      }
      e.appendChild(c);
    }
    for (Iterator it = t.getAssocTargetInstances().iterator(); it.hasNext();)
    {
      AssocTargetInstance a = (AssocTargetInstance) it.next();
      Element ae = doc.createElement("AssocTargetInstance");
      ae.setAttribute("ASSOCIATION_NAME", a.getAssocName());
      ae.setAttribute("ASSOC_TARGET_TYPE", a.getTargetType());
      ae.setAttribute("ASSOC_TARGET_NAME", a.getTargetName());
      e.appendChild(ae);
    }
    return e;
  }
}
