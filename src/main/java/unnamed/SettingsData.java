package unnamed;

/**
 * Nine settings kept in one of two slot sets of SettingsStore. persistent picks the primary
 * getters and setters, otherwise the secondary ones.
 */
public class SettingsData 
{
	private boolean persistent=false;
	
	private byte lighting;
	
	private byte routeType;
	
	private byte toll;
	
	private byte interval;
	
	private byte spare;
	
	private byte volume;
	
	private byte rerouteMode;
	
	private byte sound;
	
	private byte colorMode;
	
	private SettingsStore store=null;
	/**
	 * Values are read from the store at construction.
	 */
	public SettingsData(boolean persistent)
	{
		// Fixed for the object's lifetime. It decides which slot set every reload and save uses.
		this.persistent=persistent;
		// The store must be set before reload reads from it.
		this.store=SettingsStore.getInstance();
		this.reload();
	}
	
	
	public byte getLighting()
	{
		return lighting;
	}

	public byte getColorMode() 
	{
		return colorMode;
	}

	public byte getRouteType() 
	{
		return routeType;
	}
	public byte getToll()
	{
		return toll;
	}

	public byte getInterval()
	{
		return interval;
	}

	public byte getSpare()
	{
		return spare;
	}

	public byte getVolume()
	{
		return volume;
	}

	public byte getRerouteMode()
	{
		return rerouteMode;
	}
	public byte getSound()
	{
		return sound;
	}
	/**
	 * Overwrites any unsaved changes. Each field is paired with one slot number, and saveToStore
	 * must use the same pairs.
	 */
	public void reload()
	{
		lighting=persistent?store.getPrimaryLighting():store.getSecondaryLighting();
		routeType=persistent?store.getPrimaryRouteType():store.getSecondaryRouteType();
		toll=persistent?store.getPrimaryToll():store.getSecondaryToll();
		interval=persistent?store.getPrimaryInterval():store.getSecondaryInterval();
		spare=persistent?store.getPrimarySpare():store.getSecondarySpare();
		volume=persistent?store.getPrimaryVolume():store.getSecondaryVolume();
		rerouteMode=persistent?store.getPrimaryRerouteMode():store.getSecondaryRerouteMode();
		sound=persistent?store.getPrimarySound():store.getSecondarySound();
		colorMode=persistent?store.getPrimaryColorMode():store.getSecondaryColorMode();
	}
	private void saveToStore() 
	{
		// All nine values are written, unchanged ones too. The last object to save overwrites
		// whatever the store held since its reload.
		if (persistent) 
		{
			this.store.setPrimaryLighting(lighting);
			this.store.setPrimaryRouteType(routeType);
			this.store.setPrimaryToll(toll);
			this.store.setPrimaryInterval(interval);
			this.store.setPrimarySpare(spare);
			this.store.setPrimaryVolume(volume);
			this.store.setPrimaryRerouteMode(rerouteMode);
			this.store.setPrimarySound(sound);
			this.store.setPrimaryColorMode(colorMode);
		} else {
			this.store.setSecondaryLighting(lighting);
			this.store.setSecondaryRouteType(routeType);
			this.store.setSecondaryToll(toll);
			this.store.setSecondaryInterval(interval);
			this.store.setSecondarySpare(spare);
			this.store.setSecondaryVolume(volume);
			this.store.setSecondaryRerouteMode(rerouteMode);
			this.store.setSecondarySound(sound);
			this.store.setSecondaryColorMode(colorMode);
		}
	}
	/**
	 * Setters change only this object. Nothing reaches the store until save writes all nine values
	 * and notifies the observers.
	 */
	public void save()
	{
		// Notifying only after every value is written means observers never see a half-saved set.
		saveToStore(); 
		this.store.notifyObservers();
	}
		
	


	public void setLighting(byte lighting)
	{
		// Setters take any byte with no range check. The value is stored exactly as given.
		this.lighting=lighting;
	}
	public void setColorMode(byte colorMode) 
	{
		this.colorMode = colorMode;
	}

	public void setRouteType(byte routeType) 
	{
		this.routeType=routeType;
	}
	public void setToll(byte toll) 
	{
		this.toll=toll;
	}


	public void setInterval(byte interval)
	{
		
		this.interval=interval;
	}
	
	public void setSpare(byte spare) 
	{
		this.spare=spare;
	}

	
	public void setVolume(byte volume) 
	{
		this.volume=volume;
	}
	
	public void setRerouteMode(byte rerouteMode)
	{
		this.rerouteMode=rerouteMode;
	}
	public void setSound(byte sound)
	{
		this.sound=sound;
	}
}
