/*
 * One stored movie file: its file store reference and upload date, under a Long id.
 */
package uk.co.jalraren.msdb.domain.movie;

import java.io.Serializable;
import java.util.Date;

public class MovieFile implements Serializable
{
	private Long id;
	private String fileStoreReference;
	private Date uploadDate;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so callers cannot assign the id; it starts null.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

	public String getFileStoreReference()
	{
		return fileStoreReference;
	}

	public void setFileStoreReference(String fileStoreReference)
	{
		this.fileStoreReference = fileStoreReference;
	}

	public Date getUploadDate()
	{
		return uploadDate;
	}

	public void setUploadDate(Date uploadDate)
	{
		this.uploadDate = uploadDate;
	}
}
