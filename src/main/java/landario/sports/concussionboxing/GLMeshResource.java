/*
 * Wraps a mesh as an array of VBO parts, one for each vertex array passed in. Both constructors
 * build the parts, draw binds and draws them in array order, and deleteBuffers releases each part.
 * When vertices is null, no parts are built and v stays null, so draw and deleteBuffers need a
 * non-null vertices array at construction.
 */
package landario.sports.concussionboxing;

import java.nio.ByteBuffer;

	class GLMeshResource
	{
		public int ID;
		public int CloneID;
		public boolean IsClone;
        public float Radius;
        public float[] Center;
		
		public float[][] InstancePos;
		
		VBO[] v;
		
		/**
		 * DataAmount, indices and IndexAmount are read with the same k as vertices, so each must
		 * hold at least vertices.length entries.
		 */
		GLMeshResource(float[][] vertices, int[] DataAmount, short[][] indices, int[] IndexAmount, int type, boolean vertexNormals, boolean vertexTangents, boolean vertexTexCoords, boolean vertexID, int stride)
		{
			if(vertices != null)
			{
				v = new VBO[vertices.length];
				for(int k = 0; k < v.length; k++)
					v[k] = new VBO(vertices[k], DataAmount[k], indices[k], IndexAmount[k], type, vertexNormals, vertexTangents, vertexTexCoords, false, vertexID, stride);
			}
		};
		
		GLMeshResource(ByteBuffer[] vertices, short[][] indices, int[] IndexAmount, int type)
		{
			if(vertices != null)
			{
				v = new VBO[vertices.length];
				for(int k = 0; k < v.length; k++)
					v[k] = new VBO(vertices[k], indices[k], IndexAmount[k], type);
			}
		};
		
		void deleteBuffers()
		{
			for(int k = 0; k < v.length; k++)
				v[k].deleteBuffers();
		}
		
		void draw()
		{
			for(int k = 0; k < v.length; k++)
				v[k].BindDraw();
		}
	};
