/*
 * Mutable record of public fields with no behaviour: a path, an id, byte arrays, sizes and two
 * flags.
 */
package landario.sports.concussionboxing;

public class ResourceNode {
	public String Path;
	public int ID;
	public byte[][] Data;
	public float Radius, h[], w[];
	public boolean IsLoad;
        public boolean IsProxy;
}
