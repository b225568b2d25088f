/*
 * Maps an incoming request XML element onto an EingangsDaten by evaluating namespace-prefixed
 * XPath expressions through Xalan's XPathAPI. Both overloads follow one path. A detached element
 * carrying the prefix bindings is built first. Each field is then read through getSingleNode, and
 * dates are parsed with fixed patterns. Finally the whole element is serialized into the record's
 * raw bytes. Any failure is printed and rethrown as SRBException, including a missing date,
 * because "" fails to parse.
 */
package at.gv.egiz.strafregister.util;

import asit.common.Utils;

import at.gv.egiz.strafregister.SRBException;
import at.gv.egiz.strafregister.data.EingangsDaten;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EingangsDatenParser {
  public static EingangsDaten parse(Element eingangsDatenElement)
      throws SRBException {
    EingangsDaten ed = new EingangsDaten();
    return parse(ed, eingangsDatenElement);
  }

  /**
   * Fills the given instance in place; DatabaseUtil.update relies on this to refresh a loaded
   * record.
   */
  public static EingangsDaten parse(EingangsDaten ed,
      Element eingangsDatenElement) throws SRBException {
    try {
      Element nameSpaceNode;
      Element antrag;

      // create a new element with the 3 xmlns:..... attributes for the
      // getSingleNode helper
      nameSpaceNode = eingangsDatenElement.getOwnerDocument()
          .createElementNS("", "test");
      nameSpaceNode.setAttribute("xmlns:xa",
          "http://www.egiz.gv.at/namespaces/20060713#");
      nameSpaceNode.setAttribute("xmlns:xe",
          "http://reference.e-government.gv.at/namespace/antragsdaten/de/20040917#");
      nameSpaceNode.setAttribute("xmlns:p",
          "http://reference.e-government.gv.at/namespace/persondata/20020228#");

      // Expressions starting with "//" search the whole owner document, not just the subtree under
      // the given element. antrag is null if no such node exists.
      antrag = (Element) XPathAPI.selectSingleNode(eingangsDatenElement,
          "//xa:Antrag", nameSpaceNode);
      ed.setAntrag(antrag);

      ed.setEingangsNummer(getSingleNode(eingangsDatenElement,
          "//xe:Eingangsnummer/text()", nameSpaceNode));
      // Parsing reads from the start of the text, and trailing characters after the seconds are
      // ignored.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
      ed.setEingangsDatum(format.parse(getSingleNode(eingangsDatenElement,
          "//xe:EingangsZeitpunkt/text()", nameSpaceNode)));

      // Which value is vzbpk and which is bpk depends only on the order of the Identification
      // elements.
      ed.setVzbpk(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:Identification[1]/p:Value/text()",
          nameSpaceNode));
      ed.setBpk(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:Identification[2]/p:Value/text()",
          nameSpaceNode));

      ed.setVorname(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:Name/p:GivenName/text()", nameSpaceNode));
      ed.setFamilienname(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:Name/p:FamilyName/text()", nameSpaceNode));
      // Any absent field becomes "" rather than null, because getSingleNode returns "" on no
      // match.
      ed.setAkademischerGrad(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:Name/p:Affix[@type='academicGrade']/text()",
          nameSpaceNode));

      // Birth date uses a date-only pattern, so a separate formatter is needed.
      format = new SimpleDateFormat("yyyy-MM-dd");
      ed.setGeburtsdatum(format.parse(getSingleNode(eingangsDatenElement,
          "//p:DateOfBirth/text()", nameSpaceNode)));

      ed.setGeburtsort(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:PlaceOfBirth/text()", nameSpaceNode));
      ed.setGeschlecht(getSingleNode(eingangsDatenElement,
          "//p:PhysicalPerson/p:Sex/text()", nameSpaceNode));

      ed.setEmail(getSingleNode(eingangsDatenElement,
          "//p:InternetAddress/p:Address/text()", nameSpaceNode));

      // Father and mother are told apart only by the position of relatedPerson; the inner "//"
      // finds GivenName at any depth.
      ed.setVornameVater(getSingleNode(
          eingangsDatenElement,
          "//p:PhysicalPerson/p:relatedPerson[1]//p:GivenName/text()",
          nameSpaceNode));
      ed.setVornameMutter(getSingleNode(
          eingangsDatenElement,
          "//p:PhysicalPerson/p:relatedPerson[2]//p:GivenName/text()",
          nameSpaceNode));

      NodeList alternativeNamesList = XPathAPI.selectNodeList(eingangsDatenElement,
          "//p:PhysicalPerson/p:AlternativeName", nameSpaceNode);
      ArrayList<String> alternativeNames = new ArrayList<String>();
      if (alternativeNamesList != null) {
        // Each FamilyName is read relative to its AlternativeName node. A missing one adds "", so
        // the list has one entry per AlternativeName element.
        for (int i = 0;i < alternativeNamesList.getLength(); i++) {
          Node alternativeNameNode = alternativeNamesList.item(i);
          alternativeNames.add(getSingleNode((Element) alternativeNameNode,
              "p:FamilyName/text()", nameSpaceNode));
        }
      }

      ed.setFruehereFamiliennamen(alternativeNames);

      ed.setPlz(getSingleNode(eingangsDatenElement,
          "//p:CompactPostalAddress/p:PostalCode/text()", nameSpaceNode));
      ed.setOrt(getSingleNode(eingangsDatenElement,
          "//p:CompactPostalAddress/p:Municipality/text()", nameSpaceNode));
      ed.setStrasse(getSingleNode(eingangsDatenElement,
          "//p:CompactPostalAddress/p:DeliveryAddress/p:StreetName/text()",
          nameSpaceNode));
      ed.setHausnummer(getSingleNode(eingangsDatenElement,
          "//p:CompactPostalAddress/p:DeliveryAddress/p:BuildingNumber/text()",
          nameSpaceNode));
      ed.setLand(getSingleNode(eingangsDatenElement,
          "//p:CompactPostalAddress/p:CountryName/text()", nameSpaceNode));

      ed.setZustellungsArt(getSingleNode(eingangsDatenElement,
          "//xa:Antragsdaten/xa:DeliveryQuality/text()", nameSpaceNode));

      System.out.println("ZS-ART: " + ed.getZustellungsArt());

      ed.setZustellungsTyp(getSingleNode(eingangsDatenElement,
          "//xa:Antragsdaten/xa:DeliveryType/text()", nameSpaceNode));

      // Only "true" in any letter case gives true; a missing or other value gives false.
      boolean takeFromZMR = "true".equalsIgnoreCase(getSingleNode(
          eingangsDatenElement,
          "//xa:Antragsdaten/xa:TakeZMRAdress/text()", nameSpaceNode));
      ed.setTakeFromZMR(takeFromZMR);

      ByteArrayOutputStream bos = new ByteArrayOutputStream();
      // Only this element, not the whole document, is stored; DatabaseUtil.update later re-parses
      // these bytes.
      Utils.serializeElement(eingangsDatenElement, bos);

      ed.setEingangData(bos.toByteArray());

      return ed;
    } catch (Exception e) {
      e.printStackTrace();
      throw new SRBException(e);
    }
  }

  /**
   * read a single node
   * 
   * @param element
   *          the element to read from
   * @param xpath
   *          the xpath expression for the node of interest
   * @param namespacenode
   *          the node with the namespaces as attributes.
   * @return a string which contains the node value or an empty string if the
   *         node was not found.
   * @throws TransformerException
   */
  private static String getSingleNode(Element element, String xpath,
      Element namespacenode) throws TransformerException {
    Node node;

    node = XPathAPI.selectSingleNode(element, xpath, namespacenode);
    if (node != null) {
      // The expressions select text() nodes, whose node value is their text; with several matches
      // only the first one is used.
      return node.getNodeValue();
    }
    return "";
  }
}
