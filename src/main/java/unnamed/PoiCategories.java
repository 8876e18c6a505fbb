/*
 * Maps a POI category index to its German display name, so an index from elsewhere in the program
 * is used directly as the array position. Entries that are null have no name; callers must check
 * for null before showing one.
 */
package unnamed;

public interface PoiCategories {
	
	String[] CATEGORY_NAMES = new String[] {
		"Stadtzentrum", "Bahnhof", "Flughafen", "Fährterminal", 
		"Krankenhaus", "Parkplatz", "Tankstelle", "Rastplatz", null, 
		"Freizeitpark", null, null, 
		"Campingplatz", "Autohaus", null, null, 
		null, "Kino", "Universität", null, 
		null, null, null, null,
		null, null, null, null,
		"Messe", null, "Golfplatz", "Verwaltungsgebäude",
		"Hotel", null, "Touristenattraktion", null,
		null, null, null, "Museum",
		null, "Bar", "Oper", null,
		"Parkhaus", "Apotheke", null, null,
		"Postfiliale", "Autovermietung", null, "Restaurant",
		null, null, "Shop", "Einkaufszentrum",
		null, "Stadion", null, null,
		"Theater", "Touristeninfo", null, null,
		null, null, "Zoo", "T-Punkt",
		"HotSpot", null, null, null,
		null, null, null, null,
		null, null, null, null,
		null, null, null, null,
		null, null, null, null,
		null, null, null, null,
		null, null, null, null,
		null, null, null, ""
	};

}
