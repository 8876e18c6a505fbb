package unnamed;

/**
 * Because the table lives in an interface, helpTexts is implicitly public, static and final. That
 * fixes the reference, but the array elements can still be reassigned.
 */
public interface HelpTexts {

    /**
     * Some bodies state behaviour: the destination memory keeps 10 entries, overwriting the
     * oldest; guidance starts 60 seconds after confirmation; heading display needs about 6 km/h.
     */
    String[][] helpTexts = {

        { "Hilfe", "Bl\u00e4ttern Sie durch die Beispielfunk NaviGate " +
          "Hilfe-Seiten (Optionen > Weiter) oder \u00f6ffnen Sie die " +
          "Beispielfunk NaviGate Themenliste (Optionen > Themenliste)." },

        { "Exit", "Mit \"Exit\" schlie\u00dfen Sie NaviGate. " +
          "Haben Sie Ihr Ziel noch nicht erreicht, so k\u00f6nnen Sie Ihre Route " +
          "beim erneuten Starten von NaviGate fortsetzen." },

        { "Neues Ziel", "Eingabe eines neuen Ziels, das bisher noch nicht " +
          "von NaviGate gespeichert wurde.\n\n" +
          "Mit der Umschalttaste wechseln Sie den Zeichensatz:\n" +
          "(ABC): Gro\u00dfbuchstaben.\n" +
          "(abc): Kleinbuchstaben.\n" +
          "(Abc): n\u00e4chstes Zeichen gro\u00df, folgende klein.\n" +
          "(123): Ziffern (und ggf. Sonderzeichen)." },

        { "Letzte Ziele", "Auswahl aus den letzten 10 Zielen, die " +
          "Beispielfunk NaviGate f\u00fcr Sie gespeichert hat. Ist der Zielspeicher " +
          "voll, wird bei einer neuen Routenanfrage das jeweils \u00e4lteste " +
          "Ziel \u00fcberschrieben." },

        { "Sonderziele", "Auswahl aus einer Vielzahl von Sonderzielen, " +
          "z.B. \"Tankstelle\". Wird keine Stadt/PLZ angegeben, so erfolgt " +
          "eine Umgebungssuche nach Sonderzielen der gew\u00fcnschten Kategorie.\n" +
          "Wird eine Adresse angegeben, so erfolgt die Suche um diese Adressposition " +
          "herum.\n" +
          "Je nach Sonderziel-Typ kann ein zus\u00e4tzliches Suchkriterium " +
          "unter \"Name\" angegeben werden, z.B. die Marke bei Tankstellen " +
          "(Aral, BP, etc.).\n\n" +
          "Mit der Umschalttaste wechseln Sie den Zeichensatz:\n" +
          "(ABC): Gro\u00dfbuchstaben.\n" +
          "(abc): Kleinbuchstaben.\n" +
          "(Abc): n\u00e4chstes Zeichen gro\u00df, folgende klein.\n" +
          "(123): Ziffern (und ggf. Sonderzeichen)." },

        { "Zielassistent", "Den pers\u00f6nlichen Zielberater erreichen Sie \u00fcber " +
          "die Beispielfunk Kurzwahl 1111 (*).\n" +
          "Der Berater stellt Ziele dann zur Abfrage bereit. Bereits " +
          "hinterlegte Ziele k\u00f6nnen Sie jederzeit abfragen.\n\n" +
          "Anrufen - Abfragen - Starten.\n\n" +
          "(*)Der Anruf bei der 1111 ist kostenpflichtig " +
          "lt. Beispielfunk Preisliste." },

        { "Take me home", "Hier k\u00f6nnen Sie eine fest hinterlegte Adresse " +
          "sofort als Ziel aufrufen, z.B. Ihre Wohnanschrift oder Ihre B\u00fcroadresse.\n" +
          "Um diese Funktion zu nutzen, m\u00fcssen Sie diese Adresse einmal verwendet " +
          "haben und im Anschluss im Men\u00fcpunkt \"Letzte Ziele\" mit der Option \"Als Home setzen\" zuweisen." },

        { "Route fortsetzen", "Ihre unterbrochene Route wird fortgesetzt. " +
          "Diese Auswahl ist nur m\u00f6glich, wenn Sie eine Route fortsetzen k\u00f6nnen, also nur solange " +
          "Sie Ihr Ziel noch nicht erreicht haben." },

        { "Ger\u00e4teliste", "W\u00e4hlen Sie hier Ihren GPS-Empf\u00e4nger aus.\n" +
          "Die Ger\u00e4tesuche dauert einen Moment. Damit Ihr GPS-Empf\u00e4nger " +
          "gefunden werden kann, schalten Sie ihn vor der Suche bitte ein.\n" +
          "Im Anschluss an die Suche wird die Liste mit den gefundenen Ger\u00e4ten " +
          "angezeigt. Sollte Ihr Empf\u00e4nger nicht dabei sein, wiederholen Sie die Suche " +
          "einfach.\n" +
          "Ihre Auswahl wird f\u00fcr die n\u00e4chste und alle weiteren Anfragen gespeichert. Sollten " +
          "Sie eine neue Suche starten wollen, dr\u00fccken Sie \"Stop\", w\u00e4hrend der Bildschirm " +
          "\"Warte auf g\u00fcltige GPS-Positionsdaten\" angezeigt wird." },

        { "Einstellungen", "Hier k\u00f6nnen Sie die\n" +
          "- Lautst\u00e4rke\n"+
          "- Sound-Optionen\n" +
          "- Beleuchtung\n" + 
          "- Farbmodus\n" +
          "- Fehlfahrtanfrage\n" +
          " entsprechend Ihren W\u00fcnschen konfigurieren:\n" +
          "\n1. Lautst\u00e4rke:\n" +
          "Einstellung der Ansagelautst\u00e4rke von \"Ton aus\" (0%) bis \"maximal\" (100%).\n" +
          "\n2. Sound-Optionen:\n" +
          "Die empfohlene Normaleinstellung ist \"standard\". Sollte eine integrierte " +
          "Freisprecheinrichtung Verwendung finden, k\u00f6nnen Sie gegebenenfalls " +
          "durch die Einstellungen \"FSE\" oder \"spezial\" Verbesserungen in der Soundausgabe erreichen.\n" +
          "\n3. Beleuchtung:\n" +
          " \"standard\": Beleuchtung des Displays wird kurze Zeit nach der letzten Tasteneingabe automatisch ausgeschaltet.\n" +
          " \"permanent\": W\u00e4hrend des gesamten Betriebs bleibt die Beleuchtung eingeschaltet.\n"  +
          " \"automatisch\": Bei der Ausgabe von Man\u00f6veranweisungen wird die Beleuchtung f\u00fcr kurze Zeit automatisch eingeschaltet.\n" +
          "\n4. Farbmodus:\n" +
          "W\u00e4hlen Sie hier zwischen Tag- und Nachtansicht aus. In der Nachtansicht wird durch " +
          "ged\u00e4mpfte Farben und einen dunklen Hintergrund soweit wie m\u00f6glich sichergestellt, " +
          "dass Sie von der Anzeige nicht geblendet werden.\n" +
          "\n5. Fehlfahrtanfrage:\n" +
          "Mit der Einstellung \"automatisch\" unterst\u00fctzt Sie Beispielfunk NaviGate, wenn Sie von der " +
          "vorgegebenen Route abweichen. Bei \"manuell\" m\u00fcssen Sie manuell aktualisieren." },

        { "Info \u00fcber", "Hier erhalten Sie Informationen \u00fcber die " +
          "Versionsnummer Ihrer NaviGate Software und die aktuelle Hotline-Nummer." },

        { "Aktualisieren",  "Diese Funktion sendet sofort eine neue Routenanfrage " +
          "an die Telematik-Zentrale. Sollten neue Verkehrsinformationen vorliegen, " +
          "erhalten Sie umgehend eine aktualisierte Route.\n\n" +
          "\"Aktualisieren\" ist nur verf\u00fcgbar, w\u00e4hrend ein g\u00fcltiges GPS-Signal " +
          "empfangen wird." },

        { "Ziel best\u00e4tigen", "Das von Ihnen ausgew\u00e4hlte Ziel wird zur " +
          "Best\u00e4tigung mit Reisezeit und Streckenl\u00e4nge angezeigt. " +
          "Best\u00e4tigen Sie mit \"Weiter\" und die eigentliche Routenf\u00fchrung " +
          "beginnt. Falls Sie nicht mit \"Weiter\" best\u00e4tigen, startet die " +
          "Routenf\u00fchrung nach 60 Sekunden automatisch."  },

        { "Routeninfo", "Hier finden Sie Informationen \u00fcber Ihr aktuelles " +
          "Ziel und erhalten eine \u00dcbersicht der Hauptstra\u00dfen, die Sie auf Ihrem " +
          "Weg zum Ziel befahren." },

        { "GPS-Info", "Hier erhalten Sie einen \u00dcberblick \u00fcber die " +
          "aktuellen Navigationsdaten.\n" +
          " Der Kompass-Balken zeigt Ihnen Ihre aktuelle Fahrtrichtung. In Magenta wird die " +
          "Richtung zum Ziel markiert.\n" +
          " Dar\u00fcber hinaus sehen Sie Ihre Geschwindigkeit, die Richtung und Luftlinienentfernung " +
          "zum Ziel, die aktuelle Position sowie die aktuelle GPS-Zeit (ohne Zeitzonen- oder " +
          "Sommerzeitkorrektur).\n " +
          "Bitte beachten Sie, dass Ihre Fahrtrichtung nur korrekt angezeigt werden kann, wenn " +
          "sich Ihr Fahrzeug ausreichend schnell bewegt (ab ca. 6 km/h)." },

        { "Routenoptionen", "Mit den Routenoptionen k\u00f6nnen Sie beeinflussen, " +
          "wie die Route in der Beispielverkehr Zentrale berechnet werden soll. Ihnen stehen drei " +
          "Auswahlm\u00f6glichkeiten zur Verf\u00fcgung.\n" +
          "\n1. W\u00e4hlen Sie die Art der Routenf\u00fchrung aus:\n" +
          "- schnelle Route: Optimierung nach Fahrtzeit (bevorzugt Autobahnen und Schnellstra\u00dfen). " +
          "Des Weiteren wird die aktuelle Verkehrslage ber\u00fccksichtigt.\n" +
          "- schnelle o. V-Info: Optimierung nach Fahrtzeit, allerdings ohne Ber\u00fccksichtigung " +
          "der aktuellen Verkehrslage.\n" +
          "- kurze Route: Optimierung nach Fahrtstrecke, wobei die Verkehrslage im Wesentlichen " +
          "nur bei Sperrungen Ber\u00fccksichtigung findet.\n" +
          "\n2. Bestimmen Sie das Update-Verhalten:\n" +
          "W\u00e4hlen Sie aus, ob und in welchem Zeitintervall Beispielfunk NaviGate die aktuellen " +
          "Verkehrsdaten bei der Routenf\u00fchrung ber\u00fccksichtigen soll; dieses Zeitintervall " +
          "kann w\u00e4hrend der Fahrt ver\u00e4ndert werden.\n" +
          "\n3. Legen Sie den Umgang mit geb\u00fchrenpflichtigen Strecken fest:\n" +
          "Sie haben die M\u00f6glichkeit, geb\u00fchrenpflichtigen Maut-Strecken auszuweichen.\n" +
          "Bitte beachten Sie, dass NaviGate komplette vignettenpflichtige Stra\u00dfennetze " +
          "nicht als Mautstra\u00dfen ber\u00fccksichtigt (z.B. Autobahnnetz in \u00d6sterreich)." }

    };

}
