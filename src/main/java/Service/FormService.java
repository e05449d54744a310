/*
 * Stores forms keyed by the Formid value, not the row id, and merges incoming forms with stored
 * ones. AddOrUpdateForm resets Downloadedallfile to false on insert and on each changed update.
 * GetAllNotActivedForm reads that flag, so those forms come back as needing their files
 * downloaded.
 */
package Service;

import Model.DB.Form;

import Service.Interface.IFormService;

import java.util.List;

public class FormService implements IFormService {
    @Override
    public Form GetForm(Long id) {
        // Looks the form up by the FORMID column and returns the first match, or null if there is
        // none.
        List<Form> forms = Form.find(Form.class,"FORMID=?",Long.toString(id));
        if (forms.size() > 0)
        {
            return forms.get(0);
        }
        return null;
    }

    @Override
    public List<Form> GetAllNotActivedForm() {
        // Lists forms whose Downloadedallfile flag is still 0.
        List<Form> formList = Form.find(Form.class, "DOWNLOADEDALLFILE=0");
        return formList;
    }

    @Override
    public Boolean AddForm(Form form)
    {
        SaveChanges(form);
        return true;
    }

    @Override
    public Boolean UpdateForm(Form form) {
        SaveChanges(form);
        return true;
    }

    @Override
    public Boolean DeleteForm(Long id) {
        Form form = GetForm(id);
        if (form != null)
        {
            form.delete();
        }
        return true;
    }

    @Override
    public Boolean AddOrUpdateForm(Form form) {
        Form dbForm =GetForm(form.Formid);
        // A stored form is overwritten only when its Modifieddate differs from the incoming one. A
        // form with the same date makes the method return false and saves nothing. A new form is
        // inserted and returns true.
        if (dbForm != null && dbForm.Modifieddate.compareTo(form.Modifieddate)!=0) {
            dbForm.Formname = form.Formname;
            dbForm.Status = form.Status;
            dbForm.Createddate = form.Createddate;
            dbForm.Modifieddate = form.Modifieddate;
            dbForm.Maxvote = form.Maxvote;
            dbForm.Begindate = form.Begindate;
            dbForm.Enddate = form.Enddate;
            dbForm.Thankmessage = form.Thankmessage;
            // Clearing the flag puts the changed form back in the GetAllNotActivedForm list so its
            // files are fetched again.
            dbForm.Downloadedallfile = false;
            dbForm.Version = form.Version;
            dbForm.Quotaversion=form.Quotaversion;
            UpdateForm(dbForm);

        }
        else if (dbForm == null)
        {
            form.Downloadedallfile = false;
            AddForm(form);
        }
        else
            return false;
        return true;
    }

    private void SaveChanges(Form form)
    {
        form.save();
    }
}
