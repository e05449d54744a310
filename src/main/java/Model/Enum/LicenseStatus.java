/*
 * License states with integer codes 0 to 2 in declaration order, read through getValue.
 */
package Model.Enum;

public enum LicenseStatus {
    DontHaveLicense(0),
    HaveLicense(1),
    AddNewLicesnse(2);


    private int value;
    LicenseStatus(int value)
    {
        this.value = value;
    }
    public int getValue()
    {
        return value;
    }
}
