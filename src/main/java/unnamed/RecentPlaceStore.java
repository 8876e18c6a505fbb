/*
 * Lazily loaded singleton cache of a place list and one selected home place, both kept as
 * CoverageArea arrays in records 4 and 5 of the Registry's BinaryRecordStore. Getters read a
 * record on first use and cache it. Setters write the record and keep the new value in the cache
 * only when the write succeeds, and they remove the record on failure. Every instance method is
 * synchronized, so the cache and the records are changed one call at a time.
 */
package unnamed;

import java.util.Vector;

public class RecentPlaceStore
{
  private static final Object LOCK = new Object();
  private static RecentPlaceStore instance = null;

  private volatile CoverageArea[] places = null;
  private volatile CoverageArea home = null;

  private RecentPlaceStore()
  {}

  /**
   * Double-checked creation under LOCK; later calls return the same instance without locking.
   */
  public static final RecentPlaceStore getInstance()
  {
    if (instance == null)
    {
      synchronized (LOCK)
      {
        if (instance == null)
        {
          instance = new RecentPlaceStore();
        }
      }
    }
    return instance;
  }

  public synchronized CoverageArea[] getPlaces()
  {
    if (places == null)
    {
      // record 4 holds the list of places
      CoverageArea[] stored = loadPlaces(4);
      // A missing or unreadable record is cached as an empty array, so it is not read again until
      // a setter clears the cache.
      if (stored == null)
      {
        places = new CoverageArea[0];
      }
      else
      {
        places = stored;
      }
    }
    return places;
  }

  public synchronized CoverageArea getHome()
  {
    if (home == null)
    {
      // record 5 holds the selected place
      CoverageArea[] stored = loadPlaces(5);
      // Only a one-element record counts; otherwise home stays null and the next call reads the
      // record again.
      if (stored != null && stored.length == 1)
      {
        home = stored[0];
      }
    }
    return home;
  }

  public synchronized void setHome(CoverageArea home)
  {
    // Passing null removes the record; a failed write also leaves home null.
    this.home = storePlaces(5, home == null ? null : new CoverageArea[] { home })
                ? home
                : null;
  }

  public synchronized void setPlaces(CoverageArea[] places)
  {
    this.places = storePlaces(4, places) ? places : null;
  }

  public synchronized CoverageArea[] removePlace(CoverageArea place)
  {
    CoverageArea[] places = getPlaces();
    // Every entry equal to place is removed; the record is written only when something was
    // removed, and the new array is returned whether or not that write succeeds.
    if (place != null)
    {
      Vector kept = new Vector(11, 10);
      for (int i = 0; i < places.length; i++)
      {
        if (!place.equals(places[i]))
        {
          kept.addElement(places[i]);
        }
      }
      if (kept.size() < places.length)
      {
        CoverageArea[] newPlaces = new CoverageArea[kept.size()];
        for (int i = 0; i < kept.size(); i++)
        {
          newPlaces[i] = (CoverageArea) kept.elementAt(i);
        }
        setPlaces(newPlaces);
        return newPlaces;
      }
    }
    return places;
  }

  private CoverageArea[] loadPlaces(int id)
  {
    CoverageArea[] places = null;
    BinaryRecordStore store = Registry.getInstance();
    try
    {
      // Store and application errors give null, which the getters treat as no record.
      places = (CoverageArea[]) store.getObject(id, new AddressSerializer());
    }
    catch (StoreException e)
    {
    }
    catch (ApplicationException e)
    {
    }
    return places;
  }

  private boolean storePlaces(int id, CoverageArea[] places)
  {
    boolean success = true;
    BinaryRecordStore store = Registry.getInstance();
    try
    {
      // A null array removes the record and reports false, which the setters turn into a null
      // cache.
      if (places != null)
      {
        store.putObject(id, places, new AddressSerializer());
      }
      else
      {
        success = false;
        store.removeRecord(id);
      }
    }
    catch (Exception e)
    {
      // A failed write also removes the record, leaving nothing stored under that id.
      store.removeRecord(id);
      success = false;
    }
    return success;
  }
}
