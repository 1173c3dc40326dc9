/*
 * Raw byte data with its width and height, in package-private fields.
 */
package landario.sports.concussionboxing;

public class BitmapNode
{
	 byte[] Data;
	 int w;
	 int h;
}
