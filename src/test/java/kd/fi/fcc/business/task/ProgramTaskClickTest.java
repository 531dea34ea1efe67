/*
 * Runs the event-and-click scenario once and checks its printed lines. CustomEventMessage reports
 * a null result. ProgramTaskClick is then clicked in three states. After a finished program task,
 * it clears the task and shows the summary in the main view. On a running task, it keeps the task
 * and opens sch_taskprogress in the parent view. Once the starting page is closed, it keeps the
 * task and shows a message instead. A further test clicks a finished task that has no data.
 */
package kd.fi.fcc.business.task;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import example.ExampleHost;
import kd.bos.form.FormView;
import kd.bos.schedule.form.event.ClickEventArgs;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ProgramTaskClickTest {
    /**
     * Marker line printed before each click's output. Its first occurrence starts the block that
     * is checked.
     */
    private static final String CLICK = "-- kd.fi.fcc.business.task.ProgramTaskClick";
    private static List<String> lines;

    @BeforeAll
    static void runScenario() throws Exception {
        lines = new ExampleHost().run(ExampleHost.load(Path.of("example/scenarios/event-and-click.json")));
    }

    @Test
    void eventGivesTheDefaultHandlingsResult() {
        assertEquals(List.of("-- kd.fi.fcc.business.message.CustomEventMessage", "result: null"), lines.subList(0, 2));
    }

    @Test
    void clicksAfterAProgramTaskRunAndOnRunningTasks() {
        int at = lines.indexOf(CLICK);
        // The task id is random, so it is masked before the comparison.
        String shown = String.join("\n", lines.subList(at, at + 10)).replaceAll("sch_taskid=[-0-9a-f]+", "sch_taskid=*");
        assertEquals(String.join("\n", CLICK, "clear task: true", "main view messages: [收款处理单据号同步完成，1条成功，1条失败。]",
                CLICK, "clear task: false", "main view messages: []",
                "parent view shows sch_taskprogress {sch_clientjobinfo={\"caption\":\"Run checks\",\"jobInfo\":{\"appId\":\"fcc\"}}, "
                        + "sch_taskid=*, ServiceAppId=fcc}",
                CLICK, "clear task: false", "main view messages: [启动任务的页面已经关闭，不能再打开进度界面。]"), shown);
    }

    @Test
    void aFinishedTaskWithoutDataIsClearedWithNoMessage() {
        ProgramTaskClick click = new ProgramTaskClick();
        FormView main = new FormView();
        click.setTaskId(UUID.randomUUID().toString());
        click.setMainView(main);
        // Marks the task found for this id as ended, without adding any result data.
        click.queryTask().setTaskEnd(true);
        ClickEventArgs args = new ClickEventArgs();
        click.click(args);
        assertTrue(args.isClearTask());
        assertEquals(List.of(), main.getMessages());
    }
}
