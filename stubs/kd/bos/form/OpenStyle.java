/*
 * Stand-in for the platform's form open style: how the form is shown, which nothing here reads.
 */
package kd.bos.form;

public class OpenStyle {
    public void setShowType(ShowType showType) {
    }
}
