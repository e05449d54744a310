/*
 * Declares storage of Answer records and of their EntryValidationStatus, changed for one id, for
 * every answer or for all answers of one form id.
 */
package Service.Interface;

import Model.DB.Answer;
import Model.Enum.EntryValidationStatus;

import java.util.List;

public interface IAnswerService {

    Boolean AddAnswer(Answer answer);

    Boolean DeleteAnswer(Long answerId);

    Boolean DeleteAllAnswers();

    Boolean UpdateAnswer(Answer answer);

    List<Answer> GetAnswers(EntryValidationStatus status, boolean equal);
    void UpdateStatus(Long id, EntryValidationStatus status);


    void UpdateAllStatus(EntryValidationStatus status);
    void UpdateAllStatusFormId(EntryValidationStatus status, Long formId);

}
