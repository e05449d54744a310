/*
 * Declares storage of Userform records, looked up by row id or by a form id and user id pair in
 * either argument order.
 */
package Service.Interface;

import Model.DB.Userform;

import java.util.List;

public interface IUserFormService {

    Boolean AddUserFormIfNotExist(Userform userform);

    Boolean AddUserForm(Userform userform);
    Boolean DeleteUserForm(Long id);

    Userform GetUserForm(Long formId,String userId);
    Userform GetUserForm(String userId,Long formId);
    Userform GetUserForm(Long id);

    List<Userform> GetUserForms(String userId);

    Boolean UpdateUserForm(Userform userform);

}
