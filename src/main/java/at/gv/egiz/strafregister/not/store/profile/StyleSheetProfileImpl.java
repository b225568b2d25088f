/*
 * Carries only a template id, which getId returns unchanged; TemplateImpl creates it with its own
 * id.
 */
package at.gv.egiz.strafregister.not.store.profile;

import asit.not.store.profile.StyleSheetProfile;

public class StyleSheetProfileImpl implements StyleSheetProfile
{
    private String id_ = null;
    
    public StyleSheetProfileImpl (String id)
    {
        this.id_ = id;
    }

    public String getId ()
    {
        return this.id_;
    }
}
