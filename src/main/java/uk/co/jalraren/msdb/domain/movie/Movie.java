/*
 * A movie with a title, a director who is a User, a creation date and a set of movie files, under
 * a Long id.
 */
package uk.co.jalraren.msdb.domain.movie;

import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import uk.co.jalraren.msdb.domain.user.User;

public class Movie implements Serializable
{
	private Long id;
	private String title;
	private User director;
	private Date creationDate;
	/**
	 * A raw Set started empty, so getMovieFiles returns null only after setMovieFiles(null); as a
	 * HashSet it keeps no two elements that are equal.
	 */
	private Set movieFiles = new HashSet();

	public Long getId()
	{
		return id;
	}

	private void setId(Long id)
	{
		this.id = id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public User getDirector()
	{
		return director;
	}

	public void setDirector(User director)
	{
		this.director = director;
	}

	public Date getCreationDate()
	{
		return creationDate;
	}

	public void setCreationDate(Date creationDate)
	{
		this.creationDate = creationDate;
	}

	/**
	 * Returns the live set itself, so adding to or removing from it changes this movie.
	 */
	public Set getMovieFiles()
	{
		return movieFiles;
	}

	/**
	 * Replaces the reference; nothing is copied from the old set.
	 */
	public void setMovieFiles(Set movieFiles)
	{
		this.movieFiles = movieFiles;
	}
}
