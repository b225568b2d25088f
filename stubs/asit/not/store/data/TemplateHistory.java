/* Stand-in for A-SIT's asit.not.store.data.TemplateHistory: one version of a template (the NNN.xml bytes). */
package asit.not.store.data;

public interface TemplateHistory {

    byte[] getTemplateData();
}
