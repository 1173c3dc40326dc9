/*
 * Field-only mesh record: per-part vertex data as floats or raw bytes, index arrays with their
 * counts, clone and instance data, Radius, Center, status flags and a Path.
 */
package landario.sports.concussionboxing;

public class MeshNode
{	
	public int Amount;
	public float[][] VertexData;
	public byte[][] RawVertexData;
	public int[] DataAmount;
	public int[][] IndexData;
	public int[] IndexAmount;
	
	public boolean[] IsBone;
	
	public int ID;
	public int CloneID;
	
	public float[][] InstancePos;
	public int n;
	
	public float Radius;
	public float[] Center;
	
	public boolean IsKeep;
	
	public int Instances;
	
	public boolean IsReady;
	public boolean IsClone;
	
	public String Path;
}
