/*
 * Stores and queries answer file records, using each record's own find, findById, save and delete
 * methods. The UPLOADED flag drives two queries: one lists every file still waiting to be
 * uploaded, and the other tells whether a given form still has any. The add, update and delete
 * methods always return true.
 */
package Service;

import Model.DB.Answerfile;

import Service.Interface.IAnswerFileService;

import java.util.List;

public class AnswerFileService implements IAnswerFileService {
    @Override
    public Answerfile GetAnswerFile(int id) {
        Answerfile answerFile = Answerfile.findById(Answerfile.class,id);

        return answerFile;
    }

    @Override
    public List<Answerfile> GetAllAnswerFile() {
        // Only files whose UPLOADED column is 0 are returned, so it lists every form's pending
        // files.
        List<Answerfile> answerFiles = Answerfile.find(Answerfile.class,"UPLOADED=?","0");
        return answerFiles;
    }

    @Override
    public Boolean AddAnswerFile(Answerfile answerFile) {
        SaveChanges(answerFile);
        return true;
    }

    @Override
    public Boolean UpdateAnswerFile(Answerfile answerFile) {
        SaveChanges(answerFile);
        return true;
    }

    @Override
    public Boolean DeleteAnswerFile(int id) {
        Answerfile answerFile = GetAnswerFile(id);
        if (answerFile != null)
        {
            answerFile.delete();
        }
        // Returns true even when no file had that id.
        return true;
    }

    @Override
    public Boolean CheckUploadingFiles(Long id) {
        // Queries the FORM_ID column for the form's pending files; any match gives false, so true
        // means the form has no file left to upload.
        List<Answerfile> answerFiles = Answerfile.find(Answerfile.class,"FORM_ID = ? AND UPLOADED = 0",Long.toString(id));
        if (answerFiles!= null && answerFiles.size() > 0)
            return false;

        return true;
    }
    private void SaveChanges(Answerfile answerFile)
    {
        answerFile.save();
    }
}
