/*
 * Stores users and finds them by USERID or by a user name and password pair, taking the first
 * match. AddOrUpdateUser decides between insert and update by USERID and copies the name and
 * credential fields onto the stored row. Every method that returns Boolean returns true, whether
 * or not a row was found.
 */
package Service;

import Model.DB.User;

import Service.Interface.IUserService;

import java.util.List;

public class UserService implements IUserService {
    @Override
    public User GetUser(String id) {
        List<User> users = User.find(User.class,"USERID =?",id);
        User user = null;
        if (users.size() > 0)
        {
            user = users.get(0);
        }
        return user;
    }

    @Override
    public User GetUser(String userName, String password) {
        // Both values must match exactly as given; null is returned when no row matches.
        List<User> users = User.find(User.class,"USERNAME =? AND PASSWORD=?",userName,password);
        User user = null;
        if (users.size() > 0)
        {
            user = users.get(0);
        }
        return user;
    }

    @Override
    public Boolean AddUser(User user)
    {
        SaveChanges(user);
        return true;
    }

    @Override
    public Boolean UpdateUser(User user)
    {
        SaveChanges(user);
        return true;
    }

    @Override
    public Boolean DeleteUser(String userName,String password)
    {
        // Only the first user matching both values is deleted; if none matches, nothing changes.
        List<User> users = User.find(User.class,"USERNAME = ? AND PASSWORD = ?",userName,password);
        User user=null;
        if (users.size() > 0)
        {
            user = users.get(0);
        }
        if (user != null) {
            user.delete();
        }
        return true;
    }

    @Override
    public Boolean AddOrUpdateUser(User user)
    {
        // The stored user is found by USERID. If one exists, the name, user name and password are
        // copied onto it and it is saved; otherwise the incoming object is saved as a new row.
        List<User> users = User.find(User.class,"USERID=?",user.Userid);
        User dbUser = null;

        if (users.size() > 0)
        {
            dbUser = users.get(0);
        }
        if (dbUser != null) {
            dbUser.Firstname = user.Firstname;
            dbUser.Lastname = user.Lastname;
            // The user name is lowercased only here, on the update path; a new user is saved with
            // the name as given.
            dbUser.Username = user.Username.toLowerCase();
            dbUser.Password = user.Password;

            UpdateUser(dbUser);
        } else {
            AddUser(user);
        }
        return true;
    }

    private void SaveChanges(User user) {
        user.save();
    }
}
