package unnamed;

/**
 * Form for entering an address: country, postal code, city, street and
 * house number.
 */
public class StreetAddressForm extends NavigationScreen {

        /** Text field for city name. */
        private TextField      cityField           = null;

        /** Selector for the country. */
        private OptionSelector countryChoice       = null;

        /** Text field for house number. */
        private TextField      houseNumberField    = null;

        /** Text field for street name. */
        private TextField      streetField         = null;

        /** Text field for zip code. */
        private TextField      postalCodeField     = null;
        
        public StreetAddressForm () {
                super();
                
                // create interface components
                
                countryChoice = new OptionSelector("Land", CountryTable.countryNames);
                // Fields are added in screen order. setIndex(0) and the key focus order depend on
                // that order.
                postalCodeField = new TextField("PLZ",null, true);
                cityField = new TextField("Stadt",null, false);
                streetField = new TextField("Str.", null, false);
                houseNumberField = new TextField("Nr.", null, true);
                
                // add interface components
                
                addItem(countryChoice);
                addItem(postalCodeField);
                addItem(cityField);
                addItem(streetField);
                addItem(houseNumberField);

                // Sets the fields' defaults only after all components were added, since it also
                // moves the selection to the first item.
                clearFields();
        }
        
        /**
         * Returns true if a postal code or a city was entered.
         */
        public final boolean hasAddress () {
                // Text is trimmed, so input of only spaces counts as empty.
                if (postalCodeField.getText().trim().equals("") && cityField.getText().trim().equals("")) {
                        // A street or house number alone, without postal code or city, does not
                        // count as an address.
                        return false;
                }
                return true;
        }

        public CoverageArea buildAddress () {
                CoverageArea area = new CoverageArea();
                // The area's level is set to the same values for every entered address.
                area.setLevel((short) 0, (short) -1, null);
                area.setCountryCode(getCountryCode());
                // Values are trimmed and may be empty strings. hasAddress is the check that postal
                // code or city is filled.
                area.setPostalCode(postalCodeField.getText().trim());
                area.setCity(cityField.getText().trim());
                // The street goes into the street field and the house number into the house
                // number field of the area.
                area.setStreet(streetField.getText().trim());
                area.setHouseNumber(houseNumberField.getText().trim());
                return area;
        }

        /**
         * Resets the page's input fields to their default values and selects
         * the first item.
         */
        public void clearFields () {
                // All four text fields are cleared. The country is kept at a fixed default, not
                // left at the last choice.
                cityField.setText(null);
                streetField.setText(null);
                postalCodeField.setText(null);
                houseNumberField.setText(null);
                // The default country is the entry at index 2 of the country table.
                countryChoice.setSelectedIndex(2);
                // Focus returns to the first item, the country selector.
                setIndex(0);
        }

        /**
         * Queries the country list for the appropriate code.
         */
        private String getCountryCode () {
                // Relies on countryCodes having an entry at every index of countryNames.
                return CountryTable.countryCodes[countryChoice.getSelectedIndex()];
        }
}
