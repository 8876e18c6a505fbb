package unnamed;

/**
 * Nine settings kept in one of two slot sets of SettingsStore. alternate picks the primary getters
 * and setters, otherwise the secondary ones.
 */
public class SettingsData 
{
	private boolean alternate=false;
	
	private byte lighting;
	
	private byte routeType;
	
	private byte toll;
	
	private byte interval;
	
	private byte spare;
	
	private byte volume;
	
	private byte fault;
	
	private byte sound;
	
	private byte colorMode;
	
	private SettingsStore store=null;
	/**
	 * Values are read from the store at construction.
	 */
	public SettingsData(boolean alternate)
	{
		this.alternate=alternate;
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

	public byte getFault()
	{
		return fault;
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
		lighting=alternate?store.getPrimaryLighting():store.getSecondaryLighting();
		routeType=alternate?store.getPrimaryRouteType():store.getSecondaryRouteType();
		toll=alternate?store.getPrimaryToll():store.getSecondaryToll();
		interval=alternate?store.getPrimaryInterval():store.getSecondaryInterval();
		spare=alternate?store.getPrimarySpare():store.getSecondarySpare();
		volume=alternate?store.getPrimaryVolume():store.getSecondaryVolume();
		fault=alternate?store.getPrimaryRerouteMode():store.getSecondaryRerouteMode();
		sound=alternate?store.getPrimarySound():store.getSecondarySound();
		colorMode=alternate?store.getPrimaryColorMode():store.getSecondaryColorMode();
	}
	private void saveToStore() 
	{
		if (alternate) 
		{
			this.store.setPrimaryLighting(lighting);
			this.store.setPrimaryRouteType(routeType);
			this.store.setPrimaryToll(toll);
			this.store.setPrimaryInterval(interval);
			this.store.setPrimarySpare(spare);
			this.store.setPrimaryVolume(volume);
			this.store.setPrimaryRerouteMode(fault);
			this.store.setPrimarySound(sound);
			this.store.setPrimaryColorMode(colorMode);
		} else {
			this.store.setSecondaryLighting(lighting);
			this.store.setSecondaryRouteType(routeType);
			this.store.setSecondaryToll(toll);
			this.store.setSecondaryInterval(interval);
			this.store.setSecondarySpare(spare);
			this.store.setSecondaryVolume(volume);
			this.store.setSecondaryRerouteMode(fault);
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
		saveToStore(); 
		this.store.notifyObservers();
	}
		
	


	public void setLighting(byte lighting)
	{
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
	
	public void setFault(byte fault)
	{
		this.fault=fault;
	}
	public void setSound(byte sound)
	{
		this.sound=sound;
	}
}
