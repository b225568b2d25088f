package at.gv.egiz.strafregister.pdf;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.Fop;

/**
 * Renders an XML document through an XSL-FO stylesheet with FOP.
 */
public class InputHandler {

	private InputStream xml = null;
	private InputStream xsl = null;
	/** XSLT parameters: name, value, name, value, ... */
	private Vector xsltParams = null;

	public InputHandler(InputStream xml, InputStream xsl, Vector xsltParams) {
		this.xml = xml;
		this.xsl = xsl;
		this.xsltParams = xsltParams;
	}

	/**
	 * Transforms the XML with the stylesheet and feeds the resulting XSL-FO to
	 * FOP, which writes the document in the given output format to out.
	 */
	public void renderTo(FOUserAgent userAgent, String outputFormat, OutputStream out)
			throws FOPException {
		// The Fop is made before the transform so that its SAX handler can take the transformer's
		// output. FOP writes to out while the transform runs.
		Fop fop = userAgent.getFactory().newFop(outputFormat, userAgent, out);
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer(new StreamSource(xsl));
			if (xsltParams != null) {
				// Parameters come in name/value pairs. With an odd count, the last name has no
				// value and is skipped.
				for (int i = 0; i + 1 < xsltParams.size(); i += 2) {
					transformer.setParameter((String) xsltParams.elementAt(i), xsltParams.elementAt(i + 1));
				}
			}
			Source src = new StreamSource(xml);
			Result res = new SAXResult(fop.getDefaultHandler());
			transformer.transform(src, res);
		} catch (TransformerException e) {
			// Stylesheet and transform errors are passed on as FOPException, so callers catch one
			// type.
			throw new FOPException(e);
		}
	}
}
