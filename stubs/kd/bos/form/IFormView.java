/*
 * Stand-in for the platform's form view: the page a plug-in talks to.
 */
package kd.bos.form;

public interface IFormView {
    void showMessage(String message);

    void showForm(FormShowParameter parameter);

    void sendFormAction(IFormView view);
}
