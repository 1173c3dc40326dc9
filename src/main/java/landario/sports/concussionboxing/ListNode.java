/*
 * Field-only holder of four ints x, y, w and h, with no behaviour.
 */
package landario.sports.concussionboxing;

public class ListNode
{	
	int x;
	int y;
	int w;
	int h;
}
