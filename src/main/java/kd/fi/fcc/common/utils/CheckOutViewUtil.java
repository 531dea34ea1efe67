/*
 * Reads a checkout plan's view and the organizations of the view's tree.
 */
package kd.fi.fcc.common.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class CheckOutViewUtil {
    /**
     * The id of the plan's checkout view.
     */
    public static long getView(Long planId) {
        return BusinessDataServiceHelper.loadSingle(planId, "fcc_checkout_plan").getLong("view");
    }

    /**
     * The organizations of the view's tree that are no row's parent.
     */
    public static List<Long> getAllLeaveOrgs(long viewId) {
        DynamicObjectCollection rows = BusinessDataServiceHelper.loadSingle(viewId, "fcc_checkout_view")
                .getDynamicObjectCollection("treeentry");
        Set<Long> parents = new HashSet<>();
        for (DynamicObject row : rows) {
            parents.add(row.getLong("parent"));
        }
        List<Long> leaves = new ArrayList<>();
        for (DynamicObject row : rows) {
            long org = row.getLong("org");
            if (!parents.contains(org)) {
                leaves.add(org);
            }
        }
        return leaves;
    }
}
