/*
 * Serves as the hash-map key that groups reversal records, as in ReverseGroupCollection. It
 * carries the full set of reversal fields, but equality and hashing use only orgId and bookTypeId.
 * The other fields ride along as data from whichever key instance the map keeps.
 */
package kd.fi.fcc.business.dto;

import java.util.Objects;

public class ReverseParamGroupKey {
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

    public Long getOrgId() {
        return orgId;
    }

    /**
     * Changing orgId or bookTypeId after the key is in a HashMap or HashSet changes its hash, so
     * lookups can no longer find the entry.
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


    /**
     * Hashes the same two fields that equals compares, which keeps the equals/hashCode contract.
     * Objects.hash accepts nulls, so a key with no org or book type still hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(orgId, bookTypeId);
    }

    /**
     * Example: keys with orgId 1, bookTypeId 2 and a bookId of 10 or 11 are equal. Putting the
     * second into a HashMap that already holds the first keeps the first key object and its bookId
     * 10. The getClass test means a subclass instance never equals a base instance.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        ReverseParamGroupKey other = (ReverseParamGroupKey) obj;
        // Two null orgIds, or two null bookTypeIds, count as equal.
        return Objects.equals(orgId, other.orgId) && Objects.equals(bookTypeId, other.bookTypeId);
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
