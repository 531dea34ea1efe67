/*
 * Queries shared by the checkout tasks.
 */
package kd.fi.fcc.common.utils;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class FccUtil {
    /**
     * The latest flow date among the plan's flows, null when it has none.
     */
    public static Date getLatestFlowDate(long planId) {
        Date latest = null;
        DynamicObject[] flows = BusinessDataServiceHelper.load("fcc_checkout_flow_detail", "flowdate",
                new QFilter("plan", "=", planId).toArray());
        for (DynamicObject flow : flows) {
            Date flowDate = flow.getDate("flowdate");
            if (flowDate != null && (latest == null || flowDate.after(latest))) {
                latest = flowDate;
            }
        }
        return latest;
    }
}
