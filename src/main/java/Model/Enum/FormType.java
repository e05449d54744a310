/*
 * Screen kinds, each mapped to a fixed integer code that getValue returns; codes run from zero in
 * declaration order.
 */
package Model.Enum;

public enum FormType {
    Entry(0),
    FormList(1),
    Loading(2),
    Login(3),
    Message(4),
    ScreenSaver(5),
    Setting(6),
    Win(7);
    private int value;

    FormType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
