/*
 * Sugar ORM entity keeping send and entry counters for one user and form, linked by user id and
 * form id columns.
 */
package Model.DB;

import com.orm.SugarRecord;

public class Userform extends SugarRecord {
    public String Userid;
    public Long Formid;
    public int Sendcount;
    public int Entrycount;

    public Userform(){
        
    }
    public Userform(String UserId, Long FormId, int SendCount, int EntryCount) {
        this.Userid = UserId;
        this.Formid = FormId;
        this.Sendcount = SendCount;
        this.Entrycount = EntryCount;
    }
}
