/*
 * Collects a destination address through six input items and turns it into a CoverageArea. The
 * country selector drives the rest: selectedCountry picks the CountryTable row used for the type
 * options, the country code and the category that toAddress writes. When the country changes,
 * onCommandEvent keeps the same category if the new country offers it, and otherwise falls back to
 * that country's default. reset clears the texts and returns to country index 2.
 */
package unnamed;

public class AddressForm extends NavigationScreen {

	private OptionSelector countryChoice;
	/**
	 * Index into the CountryTable arrays; 2 is the starting country here and in reset.
	 */
	private int selectedCountry = 2;
	private TextField zipField;
	private TextField cityField;
	private TextField streetField;
	private OptionSelector typeChoice;
	private TextField nameField;

	public AddressForm() {
		countryChoice = new OptionSelector("Land", CountryTable.countryNames);
		countryChoice.setSelectedIndex(selectedCountry);
		countryChoice.setListener(this);
		zipField = new TextField("PLZ", null, true);
		cityField = new TextField("Stadt", null, false);
		streetField = new TextField("Str.", null, false);
		typeChoice = new OptionSelector("Typ", getCategoryNames());
		// defaultCategoryIndexes supplies the default type index for each country.
		typeChoice.setSelectedIndex(CountryTable.defaultCategoryIndexes[selectedCountry]);
		nameField = new TextField("Name", null, false);

		addItem(countryChoice);
		addItem(zipField);
		addItem(cityField);
		addItem(streetField);
		addItem(typeChoice);
		addItem(nameField);
		reset();
	}

	public void onCommandEvent(Component aSource, int aCommand, Object aData) {
		if(countryChoice == aSource) {
			int previousIndex = typeChoice.getSelectedIndex();
			int previousCountry = selectedCountry;
			// aCommand carries the newly chosen country index, and getCategoryNames reads
			// selectedCountry, so this assignment must come first.
			selectedCountry = aCommand;
			typeChoice.setOptions(getCategoryNames());
			// Read before the switch, using the previous country's category table, so the old
			// destination type can be mapped across.
			int previousCategory = CountryTable.countryCategories[previousCountry][previousIndex];

			//find and set the correct type
			int match = -1;
			// Example: if the old category code is 5 and the new country's list is {3, 5, 9},
			// match becomes 1.
			for(int i = 0; i < CountryTable.countryCategories[selectedCountry].length; i++) {
				if(CountryTable.countryCategories[selectedCountry][i] ==
						previousCategory) {
					match = i;
					break;
				}
			}

			if(match == -1) {
				match = CountryTable.defaultCategoryIndexes[selectedCountry];
				// 4 is typeChoice's position among the items added in the constructor.
				setIndex(4);
			}
			typeChoice.setSelectedIndex(match);
		} else {
			//let the superclass handle all other events
			super.onCommandEvent(aSource, aCommand, aData);
		}
	}

	/**
	 * Only a street with neither zip nor city is rejected; an entirely empty form still counts as
	 * usable.
	 */
	public final boolean isAddressUsable() {
		//an address with a street but neither zip code nor city is not usable
		if((zipField.getText().trim().equals("") && cityField.getText().trim().equals("")
			&& !streetField.getText().trim().equals(""))) {
			return false;
		}
		return true;
	}

	public CoverageArea toAddress() {
		CoverageArea address = new CoverageArea();
		int index = typeChoice.getSelectedIndex();
		// The chosen type index is mapped to this country's category code, narrowed to short, and
		// stored with the trimmed name.
		address.setLevel((short)1, (short)CountryTable.countryCategories[selectedCountry][index],
			nameField.getText().trim());
		address.setCountryCode(getCountryCode());
		address.setPostalCode(zipField.getText().trim());
		address.setCity(cityField.getText().trim());
		// The street text is stored as the street of the area.
		address.setStreet(streetField.getText().trim());
		return address;
	}

	public void reset() {
		cityField.setText(null);
		zipField.setText(null);
		streetField.setText(null);
		nameField.setText(null);
		// Set before getCategoryNames runs, since it reads this field.
		selectedCountry = 2;
		typeChoice.setOptions(getCategoryNames());
		typeChoice.setSelectedIndex(CountryTable.defaultCategoryIndexes[selectedCountry]);
		countryChoice.setSelectedIndex(selectedCountry);
		setIndex(0);
	}

	private String getCountryCode() {
		return CountryTable.countryCodes[selectedCountry];
	}

	private String getCategoryName(int category) {
		// Both out-of-range codes and null names get the same fallback label.
		return (category >= 0 && category < PoiCategories.CATEGORY_NAMES.length)
			? (PoiCategories.CATEGORY_NAMES[category] == null ? "Sonderziel" : PoiCategories.CATEGORY_NAMES[category])
			: "Sonderziel";
	}

	private String[] getCategoryNames() {
		String[] names = new String[CountryTable.countryCategories[selectedCountry].length];
		for(int i = 0; i < names.length; i++) {
			names[i] = getCategoryName(CountryTable.countryCategories[selectedCountry][i]);
		}
		return names;
	}
}
