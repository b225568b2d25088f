/* Stand-in for A-SIT's asit.not.store.address.Adressat: the receiver of an issued notification. */
package asit.not.store.address;

import asit.moa.client.deliver.address.Identification;

public interface Adressat {

    String getAkademischerGrad();

    String getEmail();

    String getFamilienName();

    String getFamilienStand();

    String getGebaeudeNummer();

    String getGeburtsDatumString();

    String getGeburtsOrt();

    String getGemeinde();

    String getGeschlecht();

    String getPlz();

    String getVorName();

    String getStrassenName();

    String getBPK();

    Identification[] getIdentifications();
}
