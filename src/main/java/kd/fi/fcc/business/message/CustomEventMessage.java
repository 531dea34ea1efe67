/*
 * Logs the source of each incoming business event, then passes the event to the interface's
 * default handleEvent and returns its result; no other handling is done here.
 */
package kd.fi.fcc.business.message;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 客户事件注册插件
 **/
public class CustomEventMessage implements IEventServicePlugin {

    private final static Log log = LogFactory.getLog(CustomEventMessage.class);

    private static final String FLOW_DETAIL_ENTITY = "fcc_checkout_flow_detail";

    @Override
    public Object handleEvent(KDBizEvent evt) {
        log.info("CustomEventMessage handleEvent messageInfo={}", evt.getSource());

        return IEventServicePlugin.super.handleEvent(evt);
    }
}
