package at.gv.egiz.strafregister.not.store.data;

import asit.not.store.data.TemplateHistory;

import at.gv.egiz.strafregister.not.store.config.Utils;

import java.io.File;
import java.io.IOException;

/** Implementation of an object of type {@link TemplateHistory}.
 */
public class TemplateHistoryImpl implements TemplateHistory
{
    /**
     * The array is kept and returned as given, so changes made by the caller show through.
     */
    private byte[] data_ = null;
    
    /** Creates an instance of type {@link TemplateHistoryImpl}, using the
     * given raw data ({@link File}).
     * 
     * @param rawData The raw data.
     * @throws IOException Any kind of exception caused by the underlying I/O
     * system.
     */
    public TemplateHistoryImpl (File rawData)
        throws IOException
    {
        // The whole file is read into memory at construction, and I/O errors reach the caller.
        this.data_ = Utils.readFileContent(rawData);
    }
    
    /** Creates an instance of type {@link TemplateHistoryImpl}, using the
     * given byte data serves as raw data.
     * 
     * @param data The raw data.
     */
    public TemplateHistoryImpl (byte[] data)
    {
        this.data_ = data;
    }
    
    /** Template API method, retrieving the raw data (byte[]) for this
     * {@link TemplateHistory} object.
     * 
     * @return The complete raw data used by this object.
     */
    public byte[] getTemplateData ()
    {
        return this.data_;
    }
}
