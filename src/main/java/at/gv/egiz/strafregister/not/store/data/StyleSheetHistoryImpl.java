/*
 * Holds a stylesheet as raw bytes and serves it as a stream with its placeholders filled in. An
 * instance built from a file with a store configuration asks the template store for the
 * %BILDMARKEURL and %VERIFYURL values and substitutes them. An instance built from bytes skips
 * that step. In every case the given signature text, stripped of spaces and line breaks, replaces
 * %BASE64SIGNATURE.
 */
package at.gv.egiz.strafregister.not.store.data;

import asit.not.config.storage.StoreConfiguration;
import asit.not.store.data.StyleSheetHistory;

import at.gv.egiz.strafregister.not.store.config.Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class StyleSheetHistoryImpl implements StyleSheetHistory
{
    /**
     * Raw stylesheet text; when null, getStyleSheetStream returns null.
     */
    private byte[] data_ = null;
    /**
     * Versions passed to the stores; -1 is resolved to the latest history number when the verify
     * URL is built, and both stay 0 for the byte-array constructor.
     */
    private int ssVersion_ = 0, tVersion_ = 0;
    private StoreConfiguration config_ = null;
    private String id_ = null;
    
    /**
     * Reads the whole file into memory; an I/O failure propagates and no instance is created.
     */
    public StyleSheetHistoryImpl (File file, String id, StoreConfiguration config, int ssVersion, int tVersion)
        throws IOException
    {
        this.config_ = config;
        this.data_ = Utils.readFileContent(file);
        this.ssVersion_ = ssVersion;
        this.tVersion_ = tVersion;
        this.id_ = id;
    }
    
    /**
     * Leaves configuration, id and versions unset, so no store URLs are substituted later.
     */
    public StyleSheetHistoryImpl (byte[] data)
    {
        this.data_ = data;
    }
    
    public InputStream getStyleSheetStream ()
    {
        // Passes an empty signature, so %BASE64SIGNATURE is replaced by nothing.
        return this.getStyleSheetStream("");
    }
    
    public InputStream getStyleSheetStream (String base64)
    {
        if (this.data_==null)
            return null;
        try {
            System.out.println("getting stylesheet stream: tv="+ 
                    tVersion_ + " / sv="+ssVersion_);
            String ss = new String(this.data_);
            // store URLs only for a stylesheet from the store (one built from raw bytes has no configuration)
            if (this.config_ != null) {
                // get bildmarke url
                ss = ss.replaceAll("%BILDMARKEURL",
                        this.config_.getTemplateStore().getBildmarkeURL(
                                this.id_, ""+tVersion_, ""+ssVersion_));
                // Example: tVersion_ -1 becomes the template store's latest history number, while
                // 3 stays 3; the stylesheet version is resolved the same way against the
                // stylesheet store.
                int tVersion = tVersion_ == -1 ? (int)config_.getTemplateStore().getLatestHistoryNumber(id_) : tVersion_;
                int sVersion = ssVersion_ == -1 ? (int)config_.getStyleSheetStore().getLatestHistoryNumber(id_) : ssVersion_;
                String verifyUrl = 
                    this.config_.getTemplateStore().getVerifyURL(
                            this.id_, ""+tVersion, ""+sVersion);
                ss = ss.replaceAll("%VERIFYURL", verifyUrl);
            }
            // Removes spaces and CR/LF so the signature is one unbroken token, e.g. "AB C", a line
            // break, then "D" becomes "ABCD".
            ss = ss.replaceAll("%BASE64SIGNATURE", base64.replaceAll(" ", "")
                    .replaceAll("\r\n", "").replaceAll("\n", "").replaceAll("\r", ""));
            // Encodes with the platform default charset, the same one used to decode the bytes
            // above.
            return new ByteArrayInputStream(ss.getBytes());
        } catch (Exception e) {
           e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Returns the held array itself, with its placeholders still unreplaced.
     */
    public byte[] getStyleSheetData ()
    {
        return this.data_;
    }
}
