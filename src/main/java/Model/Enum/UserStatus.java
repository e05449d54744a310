/*
 * Defines three user validity states, each with a fixed integer code from 0 to 2.
 */
package Model.Enum;

public enum UserStatus {
    NotValid(0),
    ValidInDataBase(1),
    ValidInServer(2);

    private int value;

    UserStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
