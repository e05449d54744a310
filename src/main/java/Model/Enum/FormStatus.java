/*
 * Form states, each holding a fixed integer code, counting from zero in declaration order, that
 * getValue returns.
 */
package Model.Enum;

public enum FormStatus {
    Active(0),
    Inactive(1),
    Archive(2),
    None(3);

    private int value;
    FormStatus(int value) {
        this.value = value;
    }
    public int getValue() {
        return value;
    }
}
