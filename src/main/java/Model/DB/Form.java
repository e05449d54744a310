/*
 * Sugar ORM entity storing a survey form's metadata: name, status, dates, vote limit, thank-you
 * message, version numbers and whether all its files were downloaded.
 */
package Model.DB;

import com.orm.SugarRecord;

import java.util.Date;

public class Form extends SugarRecord {
    /**
     * Form identifier kept in its own column, separate from the id that Sugar ORM assigns to each
     * record.
     */
    public Long Formid;
    public String Formname;
    public int Status;
    public Date Createddate;
    public Date Modifieddate;
    public int Maxvote;
    public Date Begindate;
    public Date Enddate;
    public String Thankmessage;
    public Boolean Downloadedallfile;
    public int Version;
    public int Quotaversion;

    /**
     * Used by Sugar ORM when loading rows; Downloadedallfile then starts null.
     */
    public Form() {
    }

    public Form(Long FormId, String FormName, int Status, Date CreatedDate, Date ModifiedDate, int MaxVote, Date BeginDate, Date EndDate, String ThankMessage, Boolean DownloadedAllFile, int Version, int Quotaversion) {
        this.Formid = FormId;
        this.Formname = FormName;
        this.Status = Status;
        this.Createddate = CreatedDate;
        this.Modifieddate = ModifiedDate;
        this.Maxvote = MaxVote;
        this.Begindate = BeginDate;
        this.Enddate = EndDate;
        this.Thankmessage = ThankMessage;
        this.Downloadedallfile = DownloadedAllFile;
        this.Version = Version;
        this.Quotaversion = Quotaversion;
    }

}
