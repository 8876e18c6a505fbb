package unnamed;

import java.util.Vector;

/**
 * Caches the place list in record 4 and the selected place in record 5 of the binary record store.
 */
public class RecentPlaceStore
{
  private static final Object LOCK = new Object();
  private static RecentPlaceStore instance = null;

  private volatile CoverageArea[] places = null;
  private volatile CoverageArea place = null;

  private RecentPlaceStore()
  {}

  /**
   * Double-checked locking; instance is not volatile.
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
      CoverageArea[] tmp = loadPlaces(4);
      // A missing or unreadable record is cached as an empty list, so later calls never return
      // null.
      if (tmp == null)
      {
        places = new CoverageArea[0];
      }
      else
      {
        places = tmp;
      }
    }
    return places;
  }

  public synchronized CoverageArea getPlace()
  {
    if (place == null)
    {
      // record 5 holds the selected place
      CoverageArea[] tmp = loadPlaces(5);
      // The selected place is cached only when the record holds exactly one entry; otherwise the
      // next call reads the store again.
      if (tmp != null && tmp.length == 1)
      {
        place = tmp[0];
      }
    }
    return place;
  }

  public synchronized void setPlace(CoverageArea place)
  {
    // Storing null removes the record; a failed write also removes it and clears the cache.
    this.place = storePlaces(5, place == null ? null : new CoverageArea[] { place })
                 ? place
                 : null;
  }

  public synchronized void setPlaces(CoverageArea[] places)
  {
    this.places = storePlaces(4, places) ? places : null;
  }

  public synchronized CoverageArea[] removePlace(CoverageArea place)
  {
    CoverageArea[] places = getPlaces();
    if (place != null)
    {
      Vector tmp = new Vector(11, 10);
      for (int i = 0; i < places.length; i++)
      {
        if (!place.equals(places[i]))
        {
          tmp.addElement(places[i]);
        }
      }
      // The list is only rewritten when at least one entry was removed.
      if (tmp.size() < places.length)
      {
        CoverageArea[] newPlaces = new CoverageArea[tmp.size()];
        for (int i = 0; i < tmp.size(); i++)
        {
          newPlaces[i] = (CoverageArea) tmp.elementAt(i);
        }
        setPlaces(newPlaces);
        return newPlaces;
      }
    }
    return places;
  }

  private CoverageArea[] loadPlaces(int id)
  {
    // Load failures are swallowed and reported as null.
    CoverageArea[] places = null;
    BinaryRecordStore store = Registry.getInstance();
    try
    {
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
      store.removeRecord(id);
      success = false;
    }
    return success;
  }
}
