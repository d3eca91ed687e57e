/*
 * Declares the persistence contract for Movie records: fetch by id, create with validation, update
 * and delete, each reporting storage failures as DatabaseException.
 */
package uk.co.jalraren.msdb.services.movie;

import uk.co.jalraren.msdb.domain.movie.Movie;
import uk.co.jalraren.msdb.exceptions.DatabaseException;
import uk.co.jalraren.msdb.exceptions.ValidationException;

public interface MovieService {

    public Movie get(Long id) throws DatabaseException;
    public Movie create(Movie movie) throws ValidationException, DatabaseException;
    public void save(Movie movie) throws DatabaseException;
    public void delete(Movie movie) throws DatabaseException;

}
