/*
 * Supplies an audio stream for each prompt number, plus its content type for a media player.
 */
package unnamed;

import java.io.InputStream;

public interface PromptSource {
  
  public InputStream openStream(int promptId);
  
  public String getContentType();
}
