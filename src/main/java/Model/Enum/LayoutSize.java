/*
 * Layout size steps with integer codes 0 to 3 in declaration order, read through getValue.
 */
package Model.Enum;

public enum LayoutSize {
    Small(0),
    Noraml(1),
    Large(2),
    Xlarge(3);

    private int value;

    LayoutSize(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
