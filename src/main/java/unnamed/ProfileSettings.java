package unnamed;

/**
 * Nine settings kept in one of two slot sets of SettingsStore. alternate picks the primary getters
 * and setters, otherwise the secondary ones.
 */
public class ProfileSettings 
{
	private boolean alternate=false;
	
	private byte zoom;
	
	private byte brightness;
	
	private byte contrast;
	
	private byte mode;
	
	private byte sound;
	
	private byte vibration;
	
	private byte language;
	
	private byte font;
	
	private byte timeout;
	
	private SettingsStore store=null;
	/**
	 * Values are read from the store at construction.
	 */
	public ProfileSettings(boolean alternate)
	{
		this.alternate=alternate;
		this.store=SettingsStore.getInstance();
		this.load();
	}
	
	
	public byte getZoom()
	{
		return zoom;
	}

	public byte getTimeout() 
	{
		return timeout;
	}

	public byte getBrightness() 
	{
		return brightness;
	}
	public byte getContrast()
	{
		return contrast;
	}

	public byte getMode()
	{
		return mode;
	}

	public byte getSound()
	{
		return sound;
	}

	public byte getVibration()
	{
		return vibration;
	}

	public byte getLanguage()
	{
		return language;
	}
	public byte getFont()
	{
		return font;
	}
	/**
	 * Overwrites any unsaved changes. Each field is paired with one slot number, and saveToStore
	 * must use the same pairs.
	 */
	public void load()
	{
		zoom=alternate?store.getPrimary3():store.getSecondary3();
		brightness=alternate?store.getPrimary0():store.getSecondary0();
		contrast=alternate?store.getPrimary5():store.getSecondary5();
		mode=alternate?store.getPrimary1():store.getSecondary1();
		sound=alternate?store.getPrimary6():store.getSecondary6();
		vibration=alternate?store.getPrimary2():store.getSecondary2();
		language=alternate?store.getPrimary4():store.getSecondary4();
		font=alternate?store.getPrimary7():store.getSecondary7();
		timeout=alternate?store.getPrimary8():store.getSecondary8();
	}
	private void saveToStore() 
	{
		if (alternate) 
		{
			this.store.setPrimary3(zoom);
			this.store.setPrimary0(brightness);
			this.store.setPrimary5(contrast);
			this.store.setPrimary1(mode);
			this.store.setPrimary6(sound);
			this.store.setPrimary2(vibration);
			this.store.setPrimary4(language);
			this.store.setPrimary7(font);
			this.store.setPrimary8(timeout);
		} else {
			this.store.setSecondary3(zoom);
			this.store.setSecondary0(brightness);
			this.store.setSecondary5(contrast);
			this.store.setSecondary1(mode);
			this.store.setSecondary6(sound);
			this.store.setSecondary2(vibration);
			this.store.setSecondary4(language);
			this.store.setSecondary7(font);
			this.store.setSecondary8(timeout);
		}
	}
	/**
	 * Setters change only this object. Nothing reaches the store until save writes all nine values
	 * and commits.
	 */
	public void save()
	{
		saveToStore(); 
		this.store.commit();
	}
		
	


	public void setZoom(byte zoom)
	{
		this.zoom=zoom;
	}
	public void setTimeout(byte timeout) 
	{
		this.timeout = timeout;
	}

	public void setBrightness(byte brightness) 
	{
		this.brightness=brightness;
	}
	public void setContrast(byte contrast) 
	{
		this.contrast=contrast;
	}


	public void setMode(byte mode)
	{
		
		this.mode=mode;
	}
	
	public void setSound(byte sound) 
	{
		this.sound=sound;
	}

	
	public void setVibration(byte vibration) 
	{
		this.vibration=vibration;
	}
	
	public void setLanguage(byte language)
	{
		this.language=language;
	}
	public void setFont(byte font)
	{
		this.font=font;
	}
}
