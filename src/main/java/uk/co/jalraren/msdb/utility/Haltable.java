package uk.co.jalraren.msdb.utility;

/**
 * Something running in the background that can be told to stop.
 */
public interface Haltable
{
    public void halt();
}
