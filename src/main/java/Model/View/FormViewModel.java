/*
 * Holds a form's identity, message, counters and version numbers in public fields, with no
 * behaviour of its own.
 */
package Model.View;

public class FormViewModel {
    public Long FormId;
    public String FormName;
    public String ThanksMessage;
    public int EntryCount;
    public int SendCount;
    public int Version;
    public int Quotaversion;
}
