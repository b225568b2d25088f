/*
 * Holds one attachment as a plain mutable record of raw bytes, file name and MIME type, each null
 * until its setter runs; nothing is checked or copied, so the byte array passed in is kept as
 * given.
 */
package at.gv.egiz.strafregister.not.store.data;

import asit.not.store.data.Attachment;

/**
 * An extra file sent along with a delivered notification.
 */
public class AttachmentImpl implements Attachment {

	private byte[] fileData = null;
	private String fileName = null;
	private String mimeType = null;

	public byte[] getFileData() {
		return fileData;
	}

	public void setFileData(byte[] fileData) {
		this.fileData = fileData;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}
}
