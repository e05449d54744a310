/*
 * Declares storage of Formfile records, looked up singly by int id, or listed, deleted and checked
 * for downloading by form id.
 */
package Service.Interface;

import Model.DB.Formfile;

import java.util.List;

public interface IFormFileService {

    Boolean AddFormFile(Formfile formfile);

    Boolean DeleteFormFile(int id);

    Formfile GetFormFile(int id);

    List<Formfile> GetAllFormFile(Long formId);

    List<Formfile> GetAllHtmlFormFile(Long formId);

    Boolean DeleteAllFormFile(Long formId);

    Boolean UpdateFormFile(Formfile formfile);

    Boolean CheckDownloadingFiles(Long formId);

    Boolean AddOrUpdateFormFile(Formfile formfile);

}
