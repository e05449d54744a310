/*
 * Declares storage operations on Answerfile records by int id, plus a per-form check of uploading
 * files.
 */
package Service.Interface;

import Model.DB.Answerfile;

import java.util.List;

public interface IAnswerFileService {

    Boolean AddAnswerFile(Answerfile answerfile);

    Boolean DeleteAnswerFile(int id);

    Answerfile GetAnswerFile(int id);

    Boolean UpdateAnswerFile(Answerfile answerfile);

    List<Answerfile> GetAllAnswerFile();

    Boolean CheckUploadingFiles(Long formId);

}
