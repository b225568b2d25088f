/* Stand-in for A-SIT's asit.not.store.data.Attachment: an additional file delivered with a notification. */
package asit.not.store.data;

public interface Attachment {

    byte[] getFileData();

    String getFileName();

    String getMimeType();
}
