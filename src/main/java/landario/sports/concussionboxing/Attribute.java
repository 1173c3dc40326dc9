/*
 * Plain data holder of public integer fields and one flag, no methods.
 */
package landario.sports.concussionboxing;

class Attribute
{
    public int type;
    public boolean normalized;
    public int stride;
    public int offset;
    public int end;
    public int POS;
    public int size;
}
