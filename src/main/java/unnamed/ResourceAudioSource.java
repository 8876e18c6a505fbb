/*
 * Supplies audio streams from application resources, taking each sound index's path from the table
 * in SoundPaths and reporting audio/mpeg as the content type.
 */
package unnamed;

import java.io.InputStream;

/**
 * Resource-based supply of audio streams by index.
 */
public class ResourceAudioSource
implements PromptSource {

    public InputStream openStream(int soundIndex) {
        try {
            return getClass().getResourceAsStream(SoundPaths.soundFiles[soundIndex]);
        } catch (ArrayIndexOutOfBoundsException e) {
            return null;
        }
    }

    public String getContentType() {
        return "audio/mpeg";
    }
}
