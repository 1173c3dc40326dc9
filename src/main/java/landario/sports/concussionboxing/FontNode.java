/*
 * Holds a font's path, size, id and loaded flag.
 */
package landario.sports.concussionboxing;

public class FontNode {
	
    public String Path;
    public int Size;
    public int ID;
    public boolean IsLoad;
}
