package Service.Interface;

import Model.DB.Userform;

import java.util.List;

public interface IUserFormService {

    Boolean AddUserFormIfNotExist(Userform userform);

    Boolean AddUserForm(Userform userform);
    Boolean DeleteUserForm(Long formId);

    /**
     * These overloads take the same two values in swapped order and are told apart by argument
     * types.
     */
    Userform GetUserForm(Long formId,String userName);
    Userform GetUserForm(String userName,Long formId);
    Userform GetUserForm(Long formId);

    List<Userform> GetUserForms(String userName);

    Boolean UpdateUserForm(Userform userform);

}
