/*
 * Classpath resource paths of two profile files, indexed 0 and 1.
 */
package unnamed;

public interface ProfilePaths {

    String[] profilePaths = {
        "/de/alvavex/jobn/provider/DayColorsTMD.profile",
        "/de/alvavex/jobn/provider/NightColorsTMD.profile"
    };

}
