package Service.Interface;

import Model.DB.Answer;
import Model.Enum.EntryValidationStatus;

import java.util.List;

/**
 * Storage operations for Answer records, filtered and updated by EntryValidationStatus.
 */
public interface IAnswerService {

    Boolean AddAnswer(Answer answer);

    /**
     * Removes by entry id, not by answer id.
     */
    Boolean DeleteAnswer(Long entryId);

    Boolean DeleteAllAnswers();

    Boolean UpdateAnswer(Answer answer);

    List<Answer> GetAnswers(EntryValidationStatus status, boolean includingAnwersImage);
    void UpdateStatus(Long id, EntryValidationStatus status);


    void UpdateAllStatus(EntryValidationStatus status);
    void UpdateAllStatusFormId(EntryValidationStatus status, Long formId);

}
