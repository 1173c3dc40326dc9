package landario.sports.concussionboxing;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One mesh on the GPU: a vertex buffer, an index buffer and the layout of the interleaved
 * vertex, each attribute at the slot that the shaders bind it to (Shader's *_POS). Vertex data
 * runs position, normal, tangent, texture coordinates, weights and bone indices, ID, as its flags
 * say.
 */
class VBO
{
	private int[] Buffers = new int[2];
	private int IndexAmount;
	private int type;
	private Attribute[] Attributes;

	private static final int[] SIZES = { 3, 3, 3, 2, 3, 4, 1 };
	private static final int[] SLOTS = { Shader.VERTEX_POS, Shader.NORMAL_POS, Shader.TANGENT_POS, Shader.TEX_POS, Shader.WEIGHTS_POS, Shader.INDICES_POS, Shader.ID_POS };

	/**
	 * Uploads the first DataAmount floats and IndexAmount indices; stride is the floats per
	 * vertex.
	 */
	VBO(float[] vertices, int DataAmount, short[] indices, int IndexAmount, int type, boolean vertexNormals, boolean vertexTangents, boolean vertexTexCoords, boolean vertexWeights, boolean vertexID, int stride)
	{
		ByteBuffer data = ByteBuffer.allocateDirect(DataAmount * 4).order(ByteOrder.nativeOrder());
		data.asFloatBuffer().put(vertices, 0, DataAmount);
		Upload(data, indices, IndexAmount, type);
		Layout(new boolean[] { true, vertexNormals, vertexTangents, vertexTexCoords, vertexWeights, vertexWeights, vertexID }, stride);
	}

	/**
	 * Ready interleaved bytes: position, normal and texture coordinates as floats.
	 */
	VBO(ByteBuffer vertices, short[] indices, int IndexAmount, int type)
	{
		Upload(vertices, indices, IndexAmount, type);
		Layout(new boolean[] { true, true, false, true, false, false, false }, 8);
	}

	/**
	 * Lays out the attributes that are used, in the order of SIZES, stride floats per vertex.
	 */
	private void Layout(boolean[] used, int stride)
	{
		List<Attribute> list = new ArrayList<Attribute>();
		int offset = 0;
		for (int k = 0; k < used.length; k++)
		{
			if (!used[k])
				continue;
			Attribute a = new Attribute();
			a.type = GLES20.GL_FLOAT;
			a.normalized = false;
			a.stride = stride * 4;
			a.offset = offset;
			a.size = SIZES[k];
			a.end = offset + SIZES[k] * 4;
			a.POS = SLOTS[k];
			offset = a.end;
			list.add(a);
		}
		Attributes = list.toArray(new Attribute[0]);
	}

	private void Upload(ByteBuffer vertices, short[] indices, int IndexAmount, int type)
	{
		this.IndexAmount = IndexAmount;
		this.type = type;
		ShortBuffer index = ByteBuffer.allocateDirect(IndexAmount * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
		index.put(indices, 0, IndexAmount).position(0);
		vertices.position(0);

		GLES20.glGenBuffers(2, Buffers, 0);
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Buffers[0]);
		GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vertices.capacity(), vertices, GLES20.GL_STATIC_DRAW);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, Buffers[1]);
		GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, IndexAmount * 2, index, GLES20.GL_STATIC_DRAW);
	}

	void BindDraw()
	{
		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, Buffers[0]);
		GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, Buffers[1]);
		for (Attribute a : Attributes)
		{
			GLES20.glVertexAttribPointer(a.POS, a.size, a.type, a.normalized, a.stride, a.offset);
			GLES20.glEnableVertexAttribArray(a.POS);
		}
		GLES20.glDrawElements(type, IndexAmount, GLES20.GL_UNSIGNED_SHORT, 0);
	}

	void deleteBuffers()
	{
		GLES20.glDeleteBuffers(2, Buffers, 0);
	}
}
