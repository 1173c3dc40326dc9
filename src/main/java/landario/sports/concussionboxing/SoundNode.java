/*
 * A mutable record of public fields for one sound: state flags, volume-adjust timing, sound and
 * stream ids, a path and a MediaPlayer reference. It has no behaviour of its own.
 */
package landario.sports.concussionboxing;

import android.media.MediaPlayer;

public class SoundNode {
    public boolean IsNextAdjust;
    public boolean IsLoad;
    public boolean IsLoop;
    public double LastAdjustTime;
    public double NextVolumeAdjust;
    public int SoundID;
    public int StreamID;
    public String Path;
    public MediaPlayer Music;
    public boolean Resume;
    public int ID;
}
