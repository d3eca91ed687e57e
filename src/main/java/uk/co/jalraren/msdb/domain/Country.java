/*
 * Serializable value holder pairing a country code with its name; both fields start null and
 * change only through the setters.
 */
package uk.co.jalraren.msdb.domain;

import java.io.Serializable;

public class Country implements Serializable
{
	private String code;
	private String name;

	public String getCode()
	{
		return code;
	}

	public void setCode(String code)
	{
		this.code = code;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}
}
