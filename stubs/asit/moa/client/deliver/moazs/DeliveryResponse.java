/* Stand-in for the MOA-ZS answer asit.moa.client.deliver.moazs.DeliveryResponse: its type ("Success",
   "PartialSuccess"). */
package asit.moa.client.deliver.moazs;

public class DeliveryResponse {

    private final String type;

    DeliveryResponse(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
