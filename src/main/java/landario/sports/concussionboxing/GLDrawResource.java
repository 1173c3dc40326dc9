/*
 * Plain holder pairing an int ID with an array of Texture objects.
 */
package landario.sports.concussionboxing;

	class GLDrawResource
	{
		public int ID;
		public Texture[] Data;
	};
