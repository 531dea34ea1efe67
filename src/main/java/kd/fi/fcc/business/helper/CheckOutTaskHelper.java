/*
 * Writes status and actual start and end times for a check-flow task detail row in the "fi"
 * database. Both public entry points log a failure with its full stack trace and rethrow it, so
 * callers still see the error. Only the single-status path also stamps the current user as
 * executor.
 */
package kd.fi.fcc.business.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.commons.lang.exception.ExceptionUtils;

public class CheckOutTaskHelper {
    private static final Log log = LogFactory.getLog(CheckOutTaskHelper.class);
    
    /**
     * Delegates to updateTaskDetailStatus, which picks the columns to write from which of the two
     * dates are non-null.
     */
    public static void writeTaskFlowStatus(Long taskId, String taskStatus, Date trueStartTime, Date trueEndTime) {
        try {
            updateTaskDetailStatus(taskId, taskStatus, trueStartTime, trueEndTime);
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("CheckOutTaskHelper writeTaskFlowStatus occur exception, e:" + ExceptionUtils.getFullStackTrace(e));
            }
            // Every statement in the try can only throw unchecked exceptions, so rethrowing the
            // caught Exception needs no throws clause.
            throw e;
        }
    }
    
    /**
     * Always writes all three columns, so a null date overwrites any stored time with null, and
     * the executor column is left untouched.
     */
    public static void writeTaskFlowStatusAndTwoDate(Long taskId, String taskStatus, Date trueStartTime, Date trueEndTime) {
        try {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus = ?, ftruestarttime = ?, ftrueendtime = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"), sql, new Object[]{taskStatus, trueStartTime, trueEndTime, taskId});
        } catch (Exception e) {
            if (log.isErrorEnabled()) {
                log.error("CheckOutTaskHelper writeTaskFlowStatus occur exception, e:" + ExceptionUtils.getFullStackTrace(e));
            }
            throw e;
        }
    }
    
    private static void updateTaskDetailStatus(Long detailId, String taskstatus, Date trueStartTime, Date trueEndTime) {
        // The executor is always the user of the current request, not a value the caller passes.
        long currUserId = RequestContext.get().getCurrUserId();
        // A null date leaves its column unchanged. For example, start null and end set writes only
        // status, end time and executor.
        if (trueStartTime == null && trueEndTime != null) {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=?,ftrueendtime = ?,fexecutorid = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"), sql, new Object[] {taskstatus, trueEndTime, currUserId, detailId});
        } else if (trueEndTime == null && trueStartTime != null) {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=?,ftruestarttime = ? ,fexecutorid = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"), sql, new Object[] {taskstatus, trueStartTime, currUserId, detailId});
        } else if (trueStartTime == null && trueEndTime == null) {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=?,fexecutorid = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"), sql, new Object[] {taskstatus, currUserId, detailId});
        } else {
            String sql = "UPDATE t_fcc_checkflow_det_entry SET ftaskstatus=?,ftruestarttime = ?,ftrueendtime = ?,fexecutorid = ? WHERE fentryid=?;";
            DB.update(DBRoute.of("fi"), sql, new Object[] {taskstatus, trueStartTime, trueEndTime, currUserId, detailId});
        }
    }
}
