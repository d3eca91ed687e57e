package uk.co.jalraren.msdb.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the background threads that the services start, so that the
 * caller can stop them all when it shuts down.
 */
public class HaltableRegistry
{
    private static final List haltables = new ArrayList();

    private HaltableRegistry() {}

    public static synchronized void register(Haltable haltable)
    {
        haltables.add(haltable);
    }

    public static synchronized void haltAll()
    {
        for (int i = 0; i < haltables.size(); i++)
        {
            ((Haltable)haltables.get(i)).halt();
        }
        haltables.clear();
    }
}
