/*
 * Plain public-field record for one 2D draw: position, size, scale, depth, color, alpha and mirror
 * flags.
 */
package landario.sports.concussionboxing;

public class DrawNode
{
	public int ID, Index;
	public float sx, sy, Depth;
	public int Alpha;
	public float x, y, w, h;
	public long Color;
	public boolean Greenscreen;
	public boolean ZEnable;
	public boolean IsMirrorX, IsMirrorY;
	public boolean IsRotate;
	public float Gradient;
}
