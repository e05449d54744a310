/*
 * Sugar ORM entity listing one file that belongs to a form, with its type code and a flag for
 * whether it has been downloaded.
 */
package Model.DB;

import com.orm.SugarRecord;

public class Formfile extends SugarRecord {
    public Long Formid;
    public String Filename;
    public int Filetype;
    public Boolean Downloaded;

    public Formfile(){
        
    }
    public Formfile(Long FormId, String FileName, int FileType, Boolean Downloaded) {
        this.Formid = FormId;
        this.Filename = FileName;
        this.Filetype = FileType;
        this.Downloaded = Downloaded;
    }
}
