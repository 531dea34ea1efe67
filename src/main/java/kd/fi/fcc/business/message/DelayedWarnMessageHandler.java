/*
 * Builds the per-record message for a scheduled early warning. Each record becomes a link to the
 * personal workbench page that carries the record id and, depending on the plan's checkout cycle,
 * the month or the day to open. The base address is fixed once per instance from the current
 * tenant's domain URL. Each singleMessageBuilder call then sets the form id and appends query
 * parameters to it. No merged message is built.
 */
package kd.fi.fcc.business.message;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.earlywarn.EarlyWarnContext;
import kd.bos.entity.earlywarn.warn.EarlyWarnMessageInfo;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.ext.fi.util.DateUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.url.UrlService;
import kd.fi.fcc.common.enums.CheckoutCycleEnum;

public class DelayedWarnMessageHandler implements IEarlyWarnMessageHandler {

    private final Log logger = LogFactory.getLog(DelayedWarnMessageHandler.class);

    /**
     * 前端访问地址
     */
    private String clientPath = "";

    /**
     * 页面id
     */
    private String formId = "";

    /**
     * 移动端页面id
     */
    private String mobFormId = "";

    /**
     * A request context with a tenant code must exist at construction; if the resolved address is
     * empty, every later single message is null.
     */
    public DelayedWarnMessageHandler() {
        RequestContext ctx = RequestContext.get();
        this.clientPath =  UrlService.getDomainContextUrlByTenantCode(ctx.getTenantCode());
    }

    /**
     * 构建单行数据通知的消息实体，定时预警提供给开发者的业务消息加工入口。
     *
     * @param data           该消息对应的提示信息数据
     * @param earlyWarnContext 业务场景信息
     * @return EarlyWarnMessageInfo 消息实体信息
     */
    @Override
    public EarlyWarnMessageInfo singleMessageBuilder(DynamicObject data, EarlyWarnContext earlyWarnContext) {

        this.formId = "fcc_workbench_person";
        if(StringUtils.isNotEmpty(clientPath) && StringUtils.isNotEmpty(formId) && data!=null){
            EarlyWarnMessageInfo messageInfo = new EarlyWarnMessageInfo();
            String pkId = data.get("id").toString();

            // 完整的跳转到客户端页面的地址
            StringBuilder contentUrl = new StringBuilder(clientPath);
            contentUrl.append("?formId=").append(formId).append("&pkId=").append(pkId);
            // The mobile link is added only when mobFormId is non-empty; it inserts a slash if
            // clientPath lacks one, then points at mobile.html with form and pkId.
            if(StringUtils.isNotEmpty(mobFormId)){
                StringBuilder mobContentUrl = new StringBuilder(clientPath);
                if(!clientPath.endsWith("/")){
                    mobContentUrl.append("/");
                }
                mobContentUrl.append("mobile.html?form=").append(mobFormId).append("&pkId=").append(pkId);
                messageInfo.setMobContentUrl(mobContentUrl.toString());
            }
            // The record must carry a plan reference, because its method is read without a null
            // check.
            DynamicObject plan = data.getDynamicObject("plan");
            String method = plan.getString("method");
            String checkmethod = "";
            String dateString = "";
            // Month-end plans append the plan's month as yyyy-MM-dd HH:mm:ss, URL-encoded, giving
            // clientPath?formId=fcc_workbench_person&pkId=123&month=...&checkmethod=month_check; a
            // method that matches neither cycle leaves only formId and pkId.
            if(CheckoutCycleEnum.MONTH_END.getValue().equals(method)){
                 checkmethod = "month_check";
                // 月结日期
                Date month = plan.getDate("month");
                dateString = DateUtils.formatString(month, "yyyy-MM-dd HH:mm:ss");
                contentUrl.append("&month=").append(URLEncoder.encode(dateString, StandardCharsets.UTF_8));
                contentUrl.append("&checkmethod=").append(checkmethod);

            }else if(CheckoutCycleEnum.DAY_END.getValue().equals(method)){
                checkmethod = "day_check";
                // 日结日期
                Date startdate = plan.getDate("startdate");
                Date enddate = plan.getDate("enddate");
                // Day-end plans pass the date nearest to now within the plan's start and end, so
                // the page opens on a day inside the plan period.
                Date date = getLatestDate(startdate, enddate);
                dateString = DateUtils.formatString(date, "yyyy-MM-dd HH:mm:ss");
                contentUrl.append("&date=").append(URLEncoder.encode(dateString, StandardCharsets.UTF_8));
                contentUrl.append("&checkmethod=").append(checkmethod);

            }
            messageInfo.setContentUrl(contentUrl.toString());
            return messageInfo;
        }
        return null;
    }

    /**
     * 根据开始日期和结束日期获取最接近当前日期的日期
     * @param startdate 开始日期
     * @param enddate   结束日期
     * @return 最接近当前日期的日期
     */
    private Date getLatestDate(Date startdate, Date enddate){
        // Clamps the current time into the range: before the start gives the start, after the end
        // gives the end, and otherwise now. A missing bound also gives now.
        Date now = new Date();
        if(startdate==null || enddate==null){
            return now;
        }
        if(now.before(startdate)){
            return startdate;
        }else if(now.after(enddate)){
            return enddate;
        }else {
            return now;
        }
    }

    /**
     * 构建合并通知消息实体，定时预警提供给开发者的业务消息加工入口，合并提示规则由业务方设置。
     *
     * @param earlyWarnContext 业务场景信息
     * @return EarlyWarnMessageInfo 消息实体信息
     */
    @Override
    public EarlyWarnMessageInfo mergeMessageBuilder(EarlyWarnContext earlyWarnContext) {
        return null;
    }
}
