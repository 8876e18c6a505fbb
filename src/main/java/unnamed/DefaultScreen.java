/*
 * Adds nothing to ResourceAudioSource; its empty constructor only declares SceneException.
 */
package unnamed;

public class DefaultScreen extends ResourceAudioSource
{
  public DefaultScreen() throws SceneException {
  }
}
