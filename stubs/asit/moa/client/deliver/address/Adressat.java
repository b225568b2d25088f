/* Stand-in for A-SIT's asit.moa.client.deliver.address.Adressat: the address of a delivery (e-mail and/or
   identifications). */
package asit.moa.client.deliver.address;

public class Adressat {

    private String internetAdress;
    private Identification[] identifications;

    public void setAInternetAdress(String internetAdress) {
        this.internetAdress = internetAdress;
    }

    public String getAInternetAdress() {
        return internetAdress;
    }

    public void setIdentifications(Identification[] identifications) {
        this.identifications = identifications;
    }

    public Identification[] getIdentifications() {
        return identifications;
    }
}
