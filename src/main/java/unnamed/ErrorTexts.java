/*
 * Holds three German UI error messages and a nine-entry int table whose values, 0 to 2, all fall
 * within the message indices.
 */
package unnamed;

public interface ErrorTexts
{
	/**
	 * Provides some pre-defined error texts for the UI.
	 */
	public static final String[] messages = {
		"Der Service ist zur Zeit nicht verfügbar.\n",
		"Ihre Rufnummer konnte nicht ermittelt werden. Weitergabe der Rufnummer über 1000 oder 2000 freischalten lassen.",
		"Zugang nicht möglich. Sie sind zur Dienstenutzung nicht zugelassen."
	};

	public static final int[] messageCodes = {
		0,
		0,
		0,
		0,
		0,
		1,
		0,
		0,
		2
	};
}
