/*
 * Carries one stored file: its file store reference, file name, MIME type and raw bytes, each with
 * a getter and a setter.
 */
package uk.co.jalraren.msdb.services.filestorage;

import java.io.Serializable;

public class FileData implements Serializable
{
	private String fileStoreReference;
	private String fileName;
	private String mimeType;
	private byte[] data;

	public String getFileStoreReference()
	{
		return fileStoreReference;
	}

	public void setFileStoreReference(String fileStoreReference)
	{
		this.fileStoreReference = fileStoreReference;
	}

	public String getFileName()
	{
		return fileName;
	}

	public void setFileName(String fileName)
	{
		this.fileName = fileName;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}

	/**
	 * getData and setData pass the array itself, not a copy, so later changes to it are shared
	 * with whoever else holds it.
	 */
	public byte[] getData()
	{
		return data;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}
}
