/*
 * Stores links between users and forms, found by row id or by the pair of form id and user id.
 * Both orders of that pair go through one query, which returns the first match.
 * AddUserFormIfNotExist keeps at most one link per pair. Every method that returns Boolean returns
 * true.
 */
package Service;

import Model.DB.Userform;

import Service.Interface.IUserFormService;

import java.util.List;

public class UserFormService implements IUserFormService {
    @Override
    public Userform GetUserForm(Long id) {
        Userform userForm = Userform.findById(Userform.class, id);
        return userForm;
    }

    @Override
    public Userform GetUserForm(Long formId, String userId) {
        // Returns the first link whose FORMID and USERID match, or null if there is none.
        List<Userform> userForms = Userform.find(Userform.class, "FORMID=? AND USERID=?", Long.toString(formId), userId);
        if (userForms.size() > 0) {
            return userForms.get(0);
        }
        return null;
    }

    /**
     * Only the argument order differs; it forwards to the form-first overload.
     */
    @Override
    public Userform GetUserForm(String userId, Long formId) {
        return GetUserForm(formId, userId);
    }

    @Override
    public List<Userform> GetUserForms(String userId) {
        List<Userform> userFormList = Userform.find(Userform.class, "USERID =?", userId);
        return userFormList;
    }

    @Override
    public Boolean AddUserForm(Userform userForm) {
        SaveChanges(userForm);
        return true;
    }

    @Override
    public Boolean AddUserFormIfNotExist(Userform userForm) {
        // When a pair has two or more rows, every one of them is deleted, not all but one. For
        // example, two matching rows are both removed, so the lookup below finds nothing and the
        // incoming link is saved as the only one. A single existing row is kept and nothing is
        // added.
        List<Userform> userforms = Userform.find(Userform.class, "FORMID=? AND USERID=?", Long.toString(userForm.Formid), userForm.Userid);
        if (userforms.size() > 1) {
            for (Userform userform : userforms) {
                userform.delete();
            }
        }
        // This runs after any duplicates were removed, so it finds at most the one surviving row.
        Userform dbUserForm = GetUserForm(userForm.Userid, userForm.Formid);
        if (dbUserForm == null) {
            AddUserForm(userForm);
        }
        return true;
    }

    @Override
    public Boolean UpdateUserForm(Userform userForm) {
        SaveChanges(userForm);
        return true;
    }

    @Override
    public Boolean DeleteUserForm(Long id) {
        Userform userForm = GetUserForm(id);
        if (userForm != null) {
            userForm.delete();
        }
        return true;
    }


    private void SaveChanges(Userform userForm) {
        userForm.save();
    }
}
