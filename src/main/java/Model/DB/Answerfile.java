/*
 * Sugar ORM entity that links a stored file name to an answer and a form, with a flag for whether
 * the file has been uploaded.
 */
package Model.DB;

import com.orm.SugarRecord;

public class Answerfile extends SugarRecord {
    public Long AnswerId;
    public String Filename;
    public Long FormId;
    public Boolean Uploaded;
    
    public Answerfile(){
        
    }
    public Answerfile(Long AnswerId, String FileName, int FileType, Boolean Uploaded, Long FormId) {
        this.AnswerId = AnswerId;
        this.Filename = FileName;
        this.Uploaded = Uploaded;
        this.FormId = FormId;
    }
}
