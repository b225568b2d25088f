/* Stand-in for A-SIT's asit.moa.client.deliver.address.Identification: an identification of a receiver (type, value),
   e.g. a vzbPK. */
package asit.moa.client.deliver.address;

public class Identification {

    private String pType;
    private String pValue;

    public void setPType(String pType) {
        this.pType = pType;
    }

    public void setPValue(String pValue) {
        this.pValue = pValue;
    }

    public String getPType() {
        return pType;
    }

    public String getPValue() {
        return pValue;
    }
}
