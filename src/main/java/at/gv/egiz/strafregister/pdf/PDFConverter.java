/*
 * Renders XML to PDF with Apache FOP. convertXML2PDF loads the stylesheet file named by
 * xml2pdf.url, replaces every adler_url token with the configured adler.url, and passes the XML
 * and the stylesheet to transform. On every call, transform resets the output mode, the user agent
 * and the XSLT parameter list, then renders through InputHandler into memory and returns the
 * bytes. These fields are shared instance state, so two conversions running at once on one
 * instance would overwrite each other's settings.
 */
package at.gv.egiz.strafregister.pdf;

import asit.common.Utils;

import at.gv.egiz.strafregister.config.SRBConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.apache.fop.Version;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;

/**
 * This class transforms XML files to PDF using FOP.
 */
public class PDFConverter
{
    /**
     * Holds the output mode.
     */
    private String outputmode = null;
    
    /**
     * Flat list of alternating names and values, e.g. fop-output-format, application/pdf,
     * fop-version, then the FOP version string.
     */
    private Vector xsltParams = null;
    private FOUserAgent foUserAgent = null;

    public byte[] convertXML2PDF (InputStream xml)
     throws IOException, FOPException, TransformerException
    {
    	FileInputStream xslIs = new FileInputStream(SRBConfiguration.getGeneralConfiguration("xml2pdf.url"));
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // Reads the whole stylesheet into memory so the token can be replaced as plain text.
        Utils.dumpInputOutputStream(xslIs, bos);
        xslIs.close();
        // Decodes with the platform default charset; getBytes below encodes with the same one.
        String xslStr = bos.toString();
        // replaceAll treats adler_url as a regular expression, but it has no special characters,
        // so every literal occurrence is replaced.
        xslStr = xslStr.replaceAll("adler_url", SRBConfiguration.getGeneralConfiguration("adler.url"));
        return this.transform(xml, new ByteArrayInputStream (xslStr.getBytes()));
    }

    public byte[] transform (InputStream xml, InputStream xsl) throws FOPException, IOException
    {
        // Must be set before getOutputFormat runs, because that method throws when the mode is
        // null.
        this.outputmode = "application/pdf";
        foUserAgent = FopFactory.newInstance().newFOUserAgent();
        // Cleared so that parameters from a previous call are not carried over.
        xsltParams = null;
        addXSLTParameter("fop-output-format", getOutputFormat());
        addXSLTParameter("fop-version", Version.getVersion());
        InputHandler handler =
            new InputHandler (xml, xsl, this.xsltParams);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole PDF accumulates in memory before it is returned as a byte array.
        handler.renderTo(foUserAgent, outputmode, bos);
        return bos.toByteArray();
    }
    
    /**
     * Converts res/SRB.xml to res/SRB.pdf relative to the working directory, using the configured
     * stylesheet.
     */
    public static void main (String[] args) 
        throws Exception
    {
        PDFConverter tr = new PDFConverter();
        byte[] result = tr.convertXML2PDF(new FileInputStream("res/SRB.xml"));
        FileOutputStream os = new FileOutputStream("res/SRB.pdf");
        os.write(result);
        os.flush();
        os.close();
    }

    /**
     * Adds a name/value pair to the XSLT parameter list.
     * @param name parameter name to set
     * @param value parameter value
     */
    private void addXSLTParameter(String name, String value) {
        // Created lazily, so the first pair added starts a new list.
        if (xsltParams == null) {
            xsltParams = new java.util.Vector();
        }
        xsltParams.addElement(name);
        xsltParams.addElement(value);
    }
    
    /**
     * Returns the configured output mimeType.
     * @return the output mimeType
     * @throws FOPException if mimeType has not been set
     */
    protected String getOutputFormat() throws FOPException {
        // Null only if this is called before transform has set the mode.
        if (outputmode == null) {
            throw new FOPException("Renderer has not been set!");
        } else if (outputmode.equals("application/X-fop-areatree")) {
            // disable certain features in FOUserAgent for area tree output
            foUserAgent.getRendererOptions().put("fineDetail", Boolean.FALSE);
        }
        return outputmode;
    }
}
