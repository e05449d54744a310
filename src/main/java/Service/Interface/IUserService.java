package Service.Interface;

import Model.DB.User;

/**
 * Storage operations for User records; GetUser(String) looks up a user id, the
 * other lookup and deletion a user name and password.
 */
public interface IUserService {

    Boolean AddUser(User user);

    Boolean DeleteUser(String userName,String password);

    User GetUser(String userId);
    User GetUser(String userName,String password);

    Boolean UpdateUser(User user);

    Boolean AddOrUpdateUser(User user);
}
