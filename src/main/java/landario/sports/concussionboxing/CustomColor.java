/*
 * Four float color channels, declared in a, b, g, r order.
 */
package landario.sports.concussionboxing;

class CustomColor
{
	float a;
	float b;
	float g;
	float r;
}
