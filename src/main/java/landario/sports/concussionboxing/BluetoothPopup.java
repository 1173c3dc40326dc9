/*
 * Declares an empty package-private class with no fields or methods.
 */
package landario.sports.concussionboxing;

class BluetoothPopup
{
}
