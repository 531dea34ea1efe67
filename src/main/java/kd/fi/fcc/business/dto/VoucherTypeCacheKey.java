/*
 * Serves as a cache key for voucher types, identified by voucher type id and accounting
 * organization. It also carries book, bill, period, account, cash-flow and entity fields. Only
 * voucherTypeId and orgId decide equality and hash, so these extras never split cache entries.
 */
package kd.fi.fcc.business.dto;

import java.util.Objects;

public class VoucherTypeCacheKey {
    /**
     * 凭证类型
     */
    private long voucherTypeId;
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
     * voucherTypeId is a primitive long, so it is 0 until set, and that 0 takes part in equality
     * like any other id.
     */
    public long getVoucherTypeId() {
        return voucherTypeId;
    }

    public void setVoucherTypeId(long voucherTypeId) {
        this.voucherTypeId = voucherTypeId;
    }

    /**
     * Overload taking a primitive: a call with a long value binds here and autoboxes into the Long
     * field. A Long argument, including null, binds to the other setOrgId. Both overloads write
     * the same field.
     */
    public void setOrgId(long orgId) {
        this.orgId = orgId;
    }

    /**
     * Objects.hash boxes voucherTypeId and accepts a null orgId. It covers exactly the fields that
     * equals compares.
     */
    @Override
    public int hashCode() {
        return Objects.hash(voucherTypeId, orgId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        VoucherTypeCacheKey other = (VoucherTypeCacheKey) obj;
        // Example: keys with voucherTypeId 5 and orgId 1 are equal even if bookTypeId is 2 in one
        // and 3 in the other, whereas ReverseParamGroupKey would separate them by book type. The
        // primitive id is compared with ==, and the boxed orgId with Objects.equals, so two nulls
        // match.
        return voucherTypeId == other.voucherTypeId && Objects.equals(orgId, other.orgId);
    }

    public Long getOrgId() {
        return orgId;
    }

    /**
     * Changing voucherTypeId or orgId while the key sits in a hash-based cache leaves the entry
     * under its old hash, where lookups no longer reach it.
     */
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
