/*
 * Kinds of form file; FormFileService compares FILETYPE against HTMLForm's code to separate HTML
 * pages from other files.
 */
package Model.Enum;

public enum FileType {
    HTMLForm(0),
    Image(1),
    Sound(2),
    Movie(3);

    private int value;

    FileType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
