/*
 * Play request read by MainOpenGL.Handle: a sound ID, play, stop and adjust flags, v and Rate.
 */
package landario.sports.concussionboxing;

public class PlayNode
{	
	public int ID;
	public int StreamID;
	
	public boolean IsPlay;
	public boolean IsStop;
	public boolean IsAdjust;
	
	public double v;
	
	public double Rate;
}
