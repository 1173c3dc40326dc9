/*
 * Plain holder of four parallel int arrays t, w, h and dx, with no behaviour.
 */
package landario.sports.concussionboxing;

	class GLFontType
	{
		public int[] t;
		public int[] w;
		public int[] h;
		public int[] dx;
	}
