/*
 * Contract letting the activity drive a panel's music, effects, back key, stop and dialogs.
 */
package landario.sports.concussionboxing;

public interface BasePanel 
{
	public void ResumeMusic();
	public void StopMusic();
	public void StopSFX();
	public boolean OnBack();
	public void Stop();
	public void ShowDialog(String Text);
}
