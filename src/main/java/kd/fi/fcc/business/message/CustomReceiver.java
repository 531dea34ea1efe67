/*
 * Collects the receivers of an early-warning message from the given records. For every record it
 * walks the taskentry rows and gathers each row's executor and every user in its planexecutiontor
 * list, then returns the distinct ids.
 */
package kd.fi.fcc.business.message;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnCustomReceiver;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 自定义获取消息接收人
 **/
public class CustomReceiver implements IEarlyWarnCustomReceiver {
    private final static Log log = LogFactory.getLog(CustomReceiver.class);

    private static final String FLOW_DETAIL_ENTITY = "fcc_checkout_flow_detail";

    @Override
    public List<Long> getReceiverIds(EarlyWarnContext earlyWarnContext, DynamicObject[] dynamicObjects) {

        try{
            // A set drops duplicates when the same user appears on several rows or in both places;
            // the record count is only a starting capacity.
            Set<Long> ids = new HashSet<>(dynamicObjects.length);
            for (DynamicObject object:dynamicObjects){
                DynamicObjectCollection coll = object.getDynamicObjectCollection("taskentry");
                for(DynamicObject dyn:coll){
                    // Rows without an executor reference are skipped, so only filled references
                    // add an id.
                    if(dyn.getDynamicObject("executor")!=null){
                        ids.add(dyn.getLong("executor.id"));
                    }
                    DynamicObjectCollection planExecutionTors = dyn.getDynamicObjectCollection("planexecutiontor");
                    for(DynamicObject planExecutionTor:planExecutionTors){
                        DynamicObject user = planExecutionTor.getDynamicObject("fbasedataid");
                        if(user!=null){
                            ids.add(user.getLong("id"));
                        }
                    }
                }
            }
            List<Long> receiverIds = new ArrayList<>(ids);
            log.info("CustomReceiver receiverId={}",JSON.toJSONString(receiverIds));
            return receiverIds;
        }catch (Exception e){
            // Any failure, including a null record array, is logged and yields a null result
            // rather than an exception.
            log.info("CustomReceiver getReceiverIds e={}",e);
            return null;
        }
    }
}
