/*
 * Sugar ORM entity storing a user's id, login name, password, first name and last name; the
 * no-argument constructor lets Sugar ORM load rows.
 */
package Model.DB;

import com.orm.SugarRecord;

public class User extends SugarRecord {
    public String Userid;
    public String Username;
    public String Password;
    public String Firstname;
    public String Lastname;

    public User() {
    }

    public User(String UserId, String UserName, String Password, String FirstName, String LastName) {
        this.Userid = UserId;
        this.Username = UserName;
        this.Password = Password;
        this.Firstname = FirstName;
        this.Lastname = LastName;
    }

}
