/*
 * Holds one attachment's filename, MIME type and bytes, set once in the constructor and exposed
 * only through getters.
 */
package uk.co.jalraren.msdb.services.email;

import java.io.Serializable;

public class EmailAttachment implements Serializable {

	private String filename;
	private String mimeType;
	private byte[] data;

	public EmailAttachment(String filename, String mimeType, byte[] data) {
		this.filename = filename;
		this.mimeType = mimeType;
		this.data = data;
	}

	public String getFilename() {
		return filename;
	}

	public String getMimeType() {
		return mimeType;
	}

	/**
	 * Returns the array itself, so changes to it show in this attachment.
	 */
	public byte[] getData() {
		return data;
	}
}
