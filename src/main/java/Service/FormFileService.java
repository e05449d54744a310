/*
 * Stores form file records and lists them by form, file type and DOWNLOADED flag. HTML form files
 * and all other files are listed apart, and only those not yet downloaded. CheckDownloadingFiles
 * reports whether a form still has files to fetch. AddOrUpdateFormFile picks between insert and
 * update by looking up the record's id. Every method that returns Boolean returns true.
 */
package Service;

import Model.DB.Formfile;
import Model.Enum.FileType;

import Service.Interface.IFormFileService;

import java.util.List;

public class FormFileService implements IFormFileService {
    @Override
    public Formfile GetFormFile(int id) {
        Formfile formfile = Formfile.findById(Formfile.class, id);

        return formfile;
    }

    /**
     * Returns the form's files whose type is HTMLForm (code 0) and whose DOWNLOADED column is 0.
     */
    @Override
    public List<Formfile> GetAllHtmlFormFile(Long formId) {
        List<Formfile> formFiles = Formfile.find(Formfile.class, "FILETYPE =? AND DOWNLOADED =? AND FORMID=?", Integer.toString(FileType.HTMLForm.getValue()), "0", formId.toString());
        return formFiles;
    }

    /**
     * The opposite of GetAllHtmlFormFile: files not yet downloaded for the form whose type is
     * anything but HTMLForm.
     */
    @Override
    public List<Formfile> GetAllFormFile(Long formId) {
        List<Formfile> formFiles = Formfile.find(Formfile.class, "FILETYPE !=? AND DOWNLOADED =? AND FORMID=?", Integer.toString(FileType.HTMLForm.getValue()), "0", formId.toString());
        return formFiles;
    }

    @Override
    public Boolean AddFormFile(Formfile formFile) {
        SaveChanges(formFile);
        return true;
    }

    @Override
    public Boolean UpdateFormFile(Formfile formFile) {
        SaveChanges(formFile);
        return true;
    }

    @Override
    public Boolean DeleteFormFile(int id) {
        Formfile formFile = GetFormFile(id);
        if (formFile != null) {
            formFile.delete();
        }
        return true;
    }

    /**
     * Deletes every file of the form one by one, whatever its download state; an empty result just
     * returns true.
     */
    @Override
    public Boolean DeleteAllFormFile(Long formId) {
        List<Formfile> formFiles = Formfile.find(Formfile.class, "FORMID=?", Long.toString(formId));
        if (formFiles != null && formFiles.size() > 0) {
            for (Formfile formFile : formFiles) {
                formFile.delete();
            }
        }
        return true;
    }

    /**
     * A null id, or an id with no stored record, leads to an insert. Otherwise the passed object
     * itself, not the loaded copy, is saved. Both branches end in the same save call.
     */
    @Override
    public Boolean AddOrUpdateFormFile(Formfile formFile) {
        Formfile dbFormFile = formFile.getId() != null ? GetFormFile(formFile.getId().intValue()) : null;
        if (dbFormFile != null) {
            UpdateFormFile(formFile);
        } else if (dbFormFile == null) {
            AddFormFile(formFile);
        }
        return true;
    }

    /**
     * Returns false while any file of the form has DOWNLOADED 0, and true once none are left.
     */
    @Override
    public Boolean CheckDownloadingFiles(Long id) {

        List<Formfile> formfiles = Formfile.find(Formfile.class, "FORMID = ? AND DOWNLOADED = 0", Long.toString(id));
        if (formfiles != null && formfiles.size() > 0)
            return false;

        return true;
    }

    private void SaveChanges(Formfile formFile) {
        formFile.save();
    }
}
