/* Stand-in for A-SIT's asit.not.store.data.Template: a stored template with its profiles. */
package asit.not.store.data;

import asit.not.store.profile.SignatureProfile;
import asit.not.store.profile.StyleSheetProfile;
import asit.not.store.profile.VerificationProfile;

public interface Template {

    StyleSheetProfile getStyleSheetProfile();

    VerificationProfile getVerificationProfile();

    SignatureProfile getSignatureProfile();

    String getName();

    String getVerfahrensID();
}
