/*
 * Gathers reversal records grouped by organization and book type, together with the sets of
 * organization and book type ids collected for them.
 */
package kd.fi.fcc.business.dto;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ReverseGroupCollection {
    /**
     * Because ReverseParamGroupKey compares only orgId and bookTypeId, every record with the same
     * pair lands in one list here, whatever its other fields hold.
     */
    Map<ReverseParamGroupKey, List<ReverseDTO>> paramGroupKeyMap = new HashMap<>();
    /**
     * 期间不存在
     */
    Map<ReverseParamGroupKey, List<ReverseDTO>> notExistPeriodMap = new HashMap<>();
    /**
     * 组织主键
     */
    private Set<Long> orgIdSet = new HashSet<>();

    /**
     * 核算账簿类型主键
     */
    private Set<Long> bookTypeIdSet = new HashSet<>();

    /**
     * Getters hand out the live collections, not copies, so callers add to them in place. A setter
     * replaces the collection, and passing null makes later getters return null.
     */
    public Set<Long> getOrgIdSet() {
        return orgIdSet;
    }

    public void setOrgIdSet(Set<Long> orgIdSet) {
        this.orgIdSet = orgIdSet;
    }

    public Set<Long> getBookTypeIdSet() {
        return bookTypeIdSet;
    }

    public void setBookTypeIdSet(Set<Long> bookTypeIdSet) {
        this.bookTypeIdSet = bookTypeIdSet;
    }

    public Map<ReverseParamGroupKey, List<ReverseDTO>> getParamGroupKeyMap() {
        return paramGroupKeyMap;
    }

    public void setParamGroupKeyMap(Map<ReverseParamGroupKey, List<ReverseDTO>> paramGroupKeyMap) {
        this.paramGroupKeyMap = paramGroupKeyMap;
    }

    public Map<ReverseParamGroupKey, List<ReverseDTO>> getNotExistPeriodMap() {
        return notExistPeriodMap;
    }

    public void setNotExistPeriodMap(Map<ReverseParamGroupKey, List<ReverseDTO>> notExistPeriodMap) {
        this.notExistPeriodMap = notExistPeriodMap;
    }
}
