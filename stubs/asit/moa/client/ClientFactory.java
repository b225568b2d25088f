/* Stand-in for A-SIT's asit.moa.client.ClientFactory: makes the MOA clients (signature, verification, delivery). */
package asit.moa.client;

import asit.moa.client.deliver.moazs.MOAZSClient;
import asit.moa.client.sign.CreateSignatureClient;
import asit.moa.client.verify.VerifySignatureClient;

public class ClientFactory {

    public static CreateSignatureClient getSignatureClient() {
        return new CreateSignatureClient();
    }

    public static VerifySignatureClient getVerifySignatureClient() {
        return new VerifySignatureClient();
    }

    /** The delivery client of the given kind; "moazs" is the only one. */
    public static Object getDeliveryClient(String kind) {
        if ("moazs".equals(kind)) {
            return new MOAZSClient();
        }
        throw new IllegalArgumentException("Unknown delivery client: " + kind);
    }
}
