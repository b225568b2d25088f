/* Stand-in for A-SIT's asit.not.store.profile.StyleSheetProfile: names the stylesheet id of a template. */
package asit.not.store.profile;

public interface StyleSheetProfile {

    String getId();
}
