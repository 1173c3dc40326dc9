/*
 * Pairs a MeshNode with prepared Vertices, Indices and a ByteBuffer array b.
 */
package landario.sports.concussionboxing;

import java.nio.ByteBuffer;

public class MeshPumpNode
{
	public MeshNode n;

	float[][] Vertices;
	short[][] Indices;
	ByteBuffer[] b;
}
