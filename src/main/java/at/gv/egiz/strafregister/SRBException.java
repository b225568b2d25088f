/*
 * Checked application exception whose four constructors pass an optional message and cause
 * straight to Exception.
 */
package at.gv.egiz.strafregister;

public class SRBException extends Exception {
    
    public SRBException(){
        super();
    }
    
    public SRBException(String msg){
        super (msg);
    }
    
    public SRBException(Throwable t){
        super(t);
    }
    
    public SRBException(String msg, Throwable t){
        super(msg, t);
    }
    
}
