/*
 * Sugar ORM entity recording one submitted response to a form: who answered, which form, when, how
 * long it took, the answer content, extra info, a unique id, a status and a location.
 */
package Model.DB;

import com.orm.SugarRecord;

public class Answer  extends SugarRecord {
    public String Userid;
    public Long Formid;
    public java.util.Date Date;
    public Long Durationtime;
    public String Answercontent;
    public String Otherinfo;
    public String Uniqueid;
    public int Status;
    public double Longitudeloc;
    public double Latitudeloc;


    /**
     * No-argument constructor that Sugar ORM uses to build instances when loading rows; fields
     * start null or zero.
     */
    public Answer() {
    }
    public Answer(String UserId, Long FormId, java.util.Date Date, Long DurationTime, String AnswerContent, String OtherInfo, String UniqueId, int Status, double LongitudeLoc, double LatitudeLoc) {
       this.Userid= UserId;
       this.Formid= FormId;
       this.Date = Date;
       this.Durationtime = DurationTime;
       this.Answercontent = AnswerContent;
       this.Otherinfo = OtherInfo;
       this.Uniqueid = UniqueId;
       this.Status = Status;
       this.Longitudeloc= LongitudeLoc;
       this.Latitudeloc = LatitudeLoc;
    }

}
