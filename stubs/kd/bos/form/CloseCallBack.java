/*
 * Stand-in for the platform's close callback, told when a form closes; here only its type is used.
 */
package kd.bos.form;

public class CloseCallBack {
}
