/*
 * Package-private data holder with a Character field plus float and integer fields, and no
 * methods.
 */
package landario.sports.concussionboxing;

public class SpriteInstance {
    long c;
    char Character;
    float x;
    float y;
    float sx;
    float sy;
    int j;
}
