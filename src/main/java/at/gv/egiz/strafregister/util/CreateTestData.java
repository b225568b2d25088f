/*
 * Standalone entry point that drops and recreates the Hibernate schema and parses one sample XML
 * file into an EingangsDaten. It then marks the record OFFEN and saves it 100 times through
 * HibernateUtil. It must run from a directory that contains test-data/eingang.
 */
package at.gv.egiz.strafregister.util;

import asit.common.Utils;

import at.gv.egiz.strafregister.config.SRBConfiguration;
import at.gv.egiz.strafregister.data.EingangsDaten;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.hibernate.cfg.Configuration;
import org.hibernate.tool.hbm2ddl.SchemaExport;

public class CreateTestData {

  public static void main(String[] args) throws Exception {
    // Hibernate Schema erzeugen
    Configuration config = SRBConfiguration.getHibernateConfiguration();
    SchemaExport export = new SchemaExport(config);
    // Drop must run before create; the flags print the DDL script and apply it to the database.
    export.drop(true, true);
    export.create(true, true);
    // Bekommt einen Eingangsdatensatz als Objekt
    EingangsDaten ed = EingangsDatenParser.parse(Utils
        .readDocFromIsNS(new FileInputStream("test-data/eingang/02-erika-beispiel.xml"))
        .getDocumentElement());
    ByteArrayOutputStream bos = new ByteArrayOutputStream();

    // Nothing is written to bos, so the payment confirmation is a zero-length array.
    ed.setPaymentConfirmationData(bos.toByteArray());
    ed.setStatus(EingangsDaten.OFFEN);
    for (int i=0; i<100;i++) {
    HibernateUtil.save(ed);
    }
  }

}
