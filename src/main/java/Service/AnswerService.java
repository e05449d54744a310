/*
 * Stores answers and selects or rewrites them by STATUS, which holds an EntryValidationStatus
 * code. Every write goes through SaveChanges, which calls the answer's own save. The bulk updates
 * leave answers whose status is None untouched. The add, update and delete methods always return
 * true, whether or not a row was found.
 */
package Service;

import Model.DB.Answer;
import Model.Enum.EntryValidationStatus;

import Service.Interface.IAnswerService;

import java.util.List;

public class AnswerService implements IAnswerService {
    @Override
    public Boolean AddAnswer(Answer answer) {
        SaveChanges(answer);
        return true;
    }

    @Override
    public Boolean UpdateAnswer(Answer answer) {
        SaveChanges(answer);
        return true;
    }

    @Override
    public Boolean DeleteAnswer(Long id) {
        Answer answer = Answer.findById(Answer.class, id);
        if (answer != null) {
            answer.delete();
        }
        return true;
    }

    @Override
    public Boolean DeleteAllAnswers() {
        Answer.deleteAll(Answer.class);
        return true;
    }

    /**
     * The Error status is always paired with the given one. With equal true, answers whose status
     * is the given one or Error are returned. Otherwise both are excluded, so GetAnswers(None,
     * false) returns answers whose STATUS is neither 9 nor 14.
     */
    @Override
    public List<Answer> GetAnswers(EntryValidationStatus status, boolean equal) {
        if (equal) {
            List<Answer> answers = Answer.find(Answer.class,"STATUS = ? OR STATUS = ?",Integer.toString(status.getValue()),Integer.toString(EntryValidationStatus.Error.getValue()));
            return answers;
        } else {
            List<Answer> answers = Answer.find(Answer.class,"STATUS <> ? AND STATUS <> ? ",Integer.toString(status.getValue()),Integer.toString(EntryValidationStatus.Error.getValue()));
            return answers;
        }
    }

    /**
     * Expects answerId to match a stored answer, because the result is used without a null check.
     */
    @Override
    public void UpdateStatus(Long answerId, EntryValidationStatus status) {
        Answer answer = Answer.findById(Answer.class, answerId);
        answer.Status = status.getValue();
        SaveChanges(answer);
    }

    @Override
    public void UpdateAllStatus(EntryValidationStatus status) {
        // Rows with status None (9) are skipped; each other answer is set to the new status and
        // saved one at a time.
        List<Answer> answers = Answer.find(Answer.class, "STATUS <> ?", Integer.toString(EntryValidationStatus.None.getValue()));
        for (Answer answer : answers) {
            answer.Status = status.getValue();
            SaveChanges(answer);
        }
    }

    /**
     * Same as UpdateAllStatus but only for answers whose FORMID column equals formId.
     */
    @Override
    public void UpdateAllStatusFormId(EntryValidationStatus status, Long formId) {
        List<Answer> answers = Answer.find(Answer.class, "STATUS <> ? AND FORMID = ?",Integer.toString(EntryValidationStatus.None.getValue()),Long.toString(formId));
        for (Answer answer : answers) {
            answer.Status = status.getValue();
            SaveChanges(answer);
        }
    }

    private void SaveChanges(Answer answer) {
        answer.save();
    }
}
