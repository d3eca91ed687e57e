/*
 * Holds a downloadable file's name, its file store reference and an active flag, under a Long id.
 */
package uk.co.jalraren.msdb.domain;

import java.io.Serializable;

public class DownloadFile implements Serializable
{
	private Long id;
	private String name;
	private String fileStoreReference;
	private boolean active;

	public Long getId()
	{
		return id;
	}

	/**
	 * Private, so no caller can assign the id; a new instance starts with a null id.
	 */
	private void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFileStoreReference()
	{
		return fileStoreReference;
	}

	public void setFileStoreReference(String fileStoreReference)
	{
		this.fileStoreReference = fileStoreReference;
	}

	public boolean isActive()
	{
		return active;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}
}
