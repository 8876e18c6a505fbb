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
		lighting=alternate?store.getPrimary3():store.getSecondary3();
		routeType=alternate?store.getPrimary0():store.getSecondary0();
		toll=alternate?store.getPrimary5():store.getSecondary5();
		interval=alternate?store.getPrimary1():store.getSecondary1();
		spare=alternate?store.getPrimary6():store.getSecondary6();
		volume=alternate?store.getPrimary2():store.getSecondary2();
		fault=alternate?store.getPrimary4():store.getSecondary4();
		sound=alternate?store.getPrimary7():store.getSecondary7();
		colorMode=alternate?store.getPrimary8():store.getSecondary8();
	}
	private void saveToStore() 
	{
		if (alternate) 
		{
			this.store.setPrimary3(lighting);
			this.store.setPrimary0(routeType);
			this.store.setPrimary5(toll);
			this.store.setPrimary1(interval);
			this.store.setPrimary6(spare);
			this.store.setPrimary2(volume);
			this.store.setPrimary4(fault);
			this.store.setPrimary7(sound);
			this.store.setPrimary8(colorMode);
		} else {
			this.store.setSecondary3(lighting);
			this.store.setSecondary0(routeType);
			this.store.setSecondary5(toll);
			this.store.setSecondary1(interval);
			this.store.setSecondary6(spare);
			this.store.setSecondary2(volume);
			this.store.setSecondary4(fault);
			this.store.setSecondary7(sound);
			this.store.setSecondary8(colorMode);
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
