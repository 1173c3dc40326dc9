/*
 * Plain public-field record grouping 3D draw state: matrices, lighting colors, fog, per-entry
 * flags and texture ids.
 */
package landario.sports.concussionboxing;

public class Draw3DNode
{	
	public float FogNear, FogRange;
	public boolean IsFog, IsMeshDirty;
	public float[][] WVP, W, Ambient, Diffuse, Specular, Luminosty, Bones;
	public float[] EyePos;
    public boolean[] Clip, SubClip, Baked, BlendMode, IsWater;
    public int ID, MeshID, MaterialOffset;	
    public int[] Start, End;
    public int[] DiffuseID, NormalID, SpecularID;
}
