/*
 * Declares storage of Form records by Long id, including an add-or-update operation.
 */
package Service.Interface;

import Model.DB.Form;

import java.util.List;

public interface IFormService {

    Boolean AddForm(Form form);

    Boolean DeleteForm(Long id);

    Form GetForm(Long formId);

    List<Form> GetAllNotActivedForm();

    Boolean UpdateForm(Form form);

    Boolean AddOrUpdateForm(Form form);
}
