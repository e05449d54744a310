package Service.Interface;

import Model.DB.User;

/**
 * Storage operations for User records; lookups and deletion are keyed by user name.
 */
public interface IUserService {

    Boolean AddUser(User user);

    Boolean DeleteUser(String userName,String password);

    User GetUser(String userName);
    User GetUser(String userName,String password);

    Boolean UpdateUser(User user);

    Boolean AddOrUpdateUser(User user);
}
