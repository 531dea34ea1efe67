/*
 * Describes one record to reverse: accounting organization, book type, business book, source bill,
 * period type, period and current period, account with its auxiliary group, main cash-flow item
 * with its auxiliary group, and the entity the data is fetched from. ReverseGroupCollection files
 * these objects in lists keyed by ReverseParamGroupKey. That key carries the same fields but
 * groups on organization and book type only.
 */
package kd.fi.fcc.business.dto;

/**
 * No equals, hashCode or toString is overridden. Two instances with identical fields are therefore
 * still distinct in sets and as map keys, and printing one shows only the class name and identity
 * hash.
 */
public class ReverseDTO {
    /**
     * 核算组织
     */
    private Long orgId;
    /**
     * 核算账簿类型
     */
    private Long bookTypeId;
    /**
     * 业务账簿
     */
    private Long bookId;
    /**
     * 单据类型
     */
    private String billType;
    /**
     * 单据id
     */
    private Long billId;
    /**
     * 期间类型
     */
    private Long periodTypeId;
    /**
     * 期间
     */
    private Long periodId;
    /**
     * 当前期间
     */
    private Long curPeriodId;
    /**
     * 科目
     */
    private Long accountId;
    /**
     * 辅助核算Id
     */
    private Long asstGrpId;
    /**
     * 主营业务现金流量
     */
    private Long mainCfItemId;
    /**
     * 主营业务现金流量辅助项
     */
    private Long mainCfItemAsstGrpId;
    /**
     * 取数实体编码
     */
    private String entityNumber;
    /**
     * 取数实体主键
     */
    private Long entityId;

    /**
     * All ids are boxed Long, so a field that is never set reads as null. Callers grouping by
     * orgId and bookTypeId must allow for null, which ReverseParamGroupKey treats as an ordinary
     * value equal to another null.
     */
    public Long getOrgId() {
        return orgId;
    }

    public void setOrgId(Long orgId) {
        this.orgId = orgId;
    }

    public Long getBookTypeId() {
        return bookTypeId;
    }

    public void setBookTypeId(Long bookTypeId) {
        this.bookTypeId = bookTypeId;
    }

    public Long getBookId() {
        return bookId;
    }

    public void setBookId(Long bookId) {
        this.bookId = bookId;
    }

    public String getBillType() {
        return billType;
    }

    public void setBillType(String billType) {
        this.billType = billType;
    }

    public Long getBillId() {
        return billId;
    }

    public void setBillId(Long billId) {
        this.billId = billId;
    }

    public Long getPeriodTypeId() {
        return periodTypeId;
    }

    public void setPeriodTypeId(Long periodTypeId) {
        this.periodTypeId = periodTypeId;
    }

    public Long getPeriodId() {
        return periodId;
    }

    public void setPeriodId(Long periodId) {
        this.periodId = periodId;
    }

    /**
     * Kept separately from periodId; nothing here ties the two together or checks their order.
     */
    public Long getCurPeriodId() {
        return curPeriodId;
    }

    public void setCurPeriodId(Long curPeriodId) {
        this.curPeriodId = curPeriodId;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getAsstGrpId() {
        return asstGrpId;
    }

    public void setAsstGrpId(Long asstGrpId) {
        this.asstGrpId = asstGrpId;
    }

    public Long getMainCfItemId() {
        return mainCfItemId;
    }

    public void setMainCfItemId(Long mainCfItemId) {
        this.mainCfItemId = mainCfItemId;
    }

    public Long getMainCfItemAsstGrpId() {
        return mainCfItemAsstGrpId;
    }

    public void setMainCfItemAsstGrpId(Long mainCfItemAsstGrpId) {
        this.mainCfItemAsstGrpId = mainCfItemAsstGrpId;
    }

    public String getEntityNumber() {
        return entityNumber;
    }

    public void setEntityNumber(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public Long getEntityId() {
        return entityId;
    }

    public void setEntityId(Long entityId) {
        this.entityId = entityId;
    }
}
