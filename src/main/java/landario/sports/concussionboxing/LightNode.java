/*
 * Field-only holder: a Direction, four float arrays p, d, s and a, a Type and an IsShadow flag.
 */
package landario.sports.concussionboxing;

public class LightNode
{		
	float[] Direction;
	float[] p;
	float[] d;
	float[] s;
	float[] a;
	int Type;
	boolean IsShadow;
}
