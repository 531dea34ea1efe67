/*
 * Stand-in for the task list's link click event, a kind of click event.
 */
package kd.bos.schedule.form.event;

public class ItemClickEventArgs extends ClickEventArgs {
}
