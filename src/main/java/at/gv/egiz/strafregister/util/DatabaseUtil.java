/*
 * Query helpers for EingangsDaten records. Each method opens its own session, binds positional
 * parameters through HibernateSearch, runs HQL and closes the session itself. The two
 * single-record lookups also pass the found record through update, which re-parses its stored XML
 * so the parsed fields are filled before it is returned.
 */
package at.gv.egiz.strafregister.util;

import asit.common.Utils;

import at.gv.egiz.strafregister.data.EingangsDaten;

import java.io.ByteArrayInputStream;
import java.util.List;

import org.hibernate.Session;
import org.w3c.dom.Document;

public class DatabaseUtil {
  public static int getEntriesCount(int status) {
    Session s = HibernateUtil.newSession();
    HibernateSearch search = new HibernateSearch(s);
    search.addInt(status);
    // count prepends "select count(*) from", so the expression starts at the entity name.
    int ret = search.count(EingangsDaten.class.getName()
        + " as ed where ed.status = ?");
    s.close();
    return ret;
  }

  public static List findEntries(int status) {
    Session s = HibernateUtil.newSession();
    HibernateSearch search = new HibernateSearch(s);
    search.addInt(status);
    List ret = search
        .search("from "
            + EingangsDaten.class.getName()
            + " as ed where ed.status = ? order by ed.eingangsDatum desc");
    s.close();
    return ret;
  }

  public static List findEntries(String searchTerm) {
    // Wildcards on both sides make this a substring match; a null term becomes "%null%" by string
    // concatenation.
    String pattern = "%" + searchTerm + "%";

    Session s = HibernateUtil.newSession();
    HibernateSearch search = new HibernateSearch(s);
    // one bound parameter per LIKE clause
    search.addString(pattern);
    search.addString(pattern);
    search.addString(pattern);

    // Matches any of the three fields, oldest entries first.
    List ret = search
        .search("from "
            + EingangsDaten.class.getName()
            + " as ed where ed.eingangsNummer LIKE ?"
            + " OR ed.vorname LIKE ? OR ed.familienname LIKE ?"
            + " order by ed.eingangsDatum asc");
    s.close();
    return ret;
  }

  public static EingangsDaten getEingangsDaten(String id) throws Exception {
    EingangsDaten srcDaten = null;
    System.out.println("Suche " + id);
    Session s = HibernateUtil.newSession();
    HibernateSearch search = new HibernateSearch(s);
    search.addString(id);
    List ret = search.search("from " + EingangsDaten.class.getName()
        + " as ed where ed.id = ?");
    // Closing before update is fine, because update only reads the loaded object's stored bytes
    // and never uses the session.
    s.close();
    // No match returns null; with several matches only the first is used.
    if (ret.size() == 0) {
      return null;
    }
    srcDaten = (EingangsDaten) ret.get(0);
    update(srcDaten);
    return srcDaten;
  }

  public static EingangsDaten getEingangsDatenByEingangsNummer(String id)
      throws Exception {
    EingangsDaten srcDaten = null;
    Session s = HibernateUtil.newSession();
    HibernateSearch search = new HibernateSearch(s);
    search.addString(id);
    List ret = search.search("from " + EingangsDaten.class.getName()
        + " as ed where ed.eingangsNummer = ?");
    s.close();
    if (ret.size() == 0) {
      return null;
    }
    srcDaten = (EingangsDaten) ret.get(0);
    update(srcDaten);
    return srcDaten;
  }

  public static void update(EingangsDaten raw) throws Exception {

    // The record must hold its raw XML bytes; update rebuilds its fields from them.
    ByteArrayInputStream bis = new ByteArrayInputStream(raw.getEingangData());
    Document doc = Utils.readDocFromIsNS(bis);
    // parse overwrites the fields in place and serializes the element back into eingangData.
    EingangsDatenParser.parse(raw, doc.getDocumentElement());

  }
}
