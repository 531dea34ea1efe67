/*
 * Stand-in for the platform's early-warning message plug-in: builds the message for one record
 * and the merged message.
 */
package kd.bos.entity.earlywarn.warn.plugin;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;

public interface IEarlyWarnMessageHandler {
    EarlyWarnMessageInfo singleMessageBuilder(DynamicObject data, EarlyWarnContext context);

    EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext context);
}
