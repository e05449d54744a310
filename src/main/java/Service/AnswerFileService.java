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
    public List<Answerfile> GetAllFormFile() {
        String [] whereClause = new String[1];
        whereClause[0] = "0";
        List<Answerfile> formFiles = Answerfile.find(Answerfile.class,"UPLOADED=?",whereClause);
        return formFiles;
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
        return true;
    }

    @Override
    public Boolean CheckUploadingFiles(Long id) {
        List<Answerfile> formfiles = Answerfile.find(Answerfile.class,"FORM_ID = ? AND UPLOADED = 0",Long.toString(id));
        if (formfiles!= null && formfiles.size() > 0)
            return false;

        return true;
    }
    private void SaveChanges(Answerfile answerFile)
    {
        answerFile.save();
    }
}
