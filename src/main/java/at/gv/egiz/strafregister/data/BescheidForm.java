/*
 * Struts validator form that carries a single template identifier, which stays null until its
 * setter is called.
 */
package at.gv.egiz.strafregister.data;

import java.io.Serializable;

import org.apache.struts.validator.ValidatorForm;

public class BescheidForm extends ValidatorForm implements Serializable {
	private String template_id= null;

	public BescheidForm() {
		super();
	}

	public String getTemplate_id() {
		return template_id;
	}

	public void setTemplate_id(String template_id) {
		this.template_id = template_id;
	}

}
